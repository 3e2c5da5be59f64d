// Stand-in for WebRTC's GL video renderer (its native code is Android-only): no GL here; the view's ready callback runs on the main looper.
package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class VideoRendererGui {
    public enum ScalingType {
        SCALE_ASPECT_FILL
    }

    public static synchronized void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
        new Handler(Looper.getMainLooper()).post(eglContextReadyCallback);
    }

    /** There is no GL context here. */
    public static synchronized EGLContext getEGLContext() {
        return null;
    }

    public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height, ScalingType scalingType, boolean mirror) {
        // These callbacks draw nothing; WebRTC's draw frames into the view given to setView.
        return new VideoRenderer.Callbacks() { };
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height, ScalingType scalingType) {
    }
}
