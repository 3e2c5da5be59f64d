package com.ss.fashion.activity;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valtatec.R;
import com.ss.fashion.core.CoreLinker;
import com.ss.fashion.view.MessageDialog;
import com.valtatec.stream.StreamConfig;
import com.valtatec.stream.StreamSession;

import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Watches a shop's live stream: joins it as a viewer through StreamSession and shows the remote
 * stream full-screen. Leaving the screen leaves the stream.
 */
public class ViewLiveStreamActivity extends BaseActivity implements StreamSession.StreamListener {

    private VideoRendererGui.ScalingType scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
    private GLSurfaceView glView;
    private StreamSession streamSession;
    private VideoRenderer.Callbacks remoteRenderer;
    private int storeId;
    private String storeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_live_stream);
        storeId = getIntent().getIntExtra("store_id", 0);
        storeName = getIntent().getStringExtra("storeName");
        ((TextView) findViewById(R.id.tv_live_store_name)).setText(storeName);
        findViewById(R.id.btn_close_live_stream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        glView = (GLSurfaceView) findViewById(R.id.glview_live_stream);
        glView.setPreserveEGLContextOnPause(true);
        glView.setKeepScreenOn(true);
        VideoRendererGui.setView(glView, new Runnable() {
            @Override
            public void run() {
                joinStream();
            }
        });
        remoteRenderer = VideoRendererGui.create(0, 0, 100, 100, scalingType, false);
    }

    private void joinStream() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        StreamConfig config = new StreamConfig(true, false, screenSize.x, screenSize.y, 30, 1, "VP9", true, 1, "opus", true);
        streamSession = new StreamSession(this, CoreLinker.getStr(111), config, VideoRendererGui.getEGLContext());
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    @Override
    public void onStreamStarted(String peerId) {
        if (storeId > 0) streamSession.start(storeId + "", storeName, "Watching", false);
    }

    @Override
    public void onRenderUpdate(int renderSurface) {
        VideoRendererGui.update(remoteRenderer, 0, 0, 100, 100, scalingType);
    }

    @Override
    public void onLocalStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoteStream(MediaStream mediaStream, int streamIndex) {
        mediaStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRenderer));
        VideoRendererGui.update(remoteRenderer, 0, 0, 100, 100, scalingType);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_live_loading).setVisibility(View.GONE);
            }
        });
    }

    /**
     * DISCONNECTED here means the shop's broadcast has ended.
     */
    @Override
    public void onConnectionState(final String connectionState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("DISCONNECTED".equalsIgnoreCase(connectionState)) {
                    closeWithMessage(R.string.live_stream_ended);
                } else if ("FAILED".equalsIgnoreCase(connectionState)) {
                    closeWithMessage(R.string.live_stream_not_available);
                }
            }
        });
    }

    @Override
    public void onMessage(String jsonMessage) {
    }

    @Override
    public void onRejected(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeWithMessage(R.string.live_stream_not_available);
            }
        });
    }

    private void closeWithMessage(int messageId) {
        if (isFinishing()) return;
        showMessageDialog(messageId, new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null) {
            glView.onPause();
        }
        if (streamSession != null) {
            streamSession.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
        if (streamSession != null) {
            streamSession.resume();
        }
    }
}
