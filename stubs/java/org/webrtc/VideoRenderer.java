// Stand-in for WebRTC's video renderer: it draws nothing here.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
    }

    /**
     * The callbacks are dropped; WebRTC's renderer keeps them and hands them each frame.
     */
    public VideoRenderer(Callbacks callbacks) {
    }
}
