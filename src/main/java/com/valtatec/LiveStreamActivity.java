/*
 * Streams this device's camera through a StreamSession and shows the local and remote video with
 * VideoRendererGui. setupViews binds the views and hands the GL view to VideoRendererGui. Once
 * that view is ready, startStream builds a config sized to the screen and creates the session. The
 * session then calls back through StreamListener. Those callbacks hide the loading view and start
 * the store's stream, attach renderers to incoming video, count viewers from connection states,
 * answer messages as "init" messages and close the screen on rejection. Pause and resume are
 * passed on to both the GL view and the session.
 */
package com.valtatec;

import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.core.CoreLinker;
import com.ss.fashion.view.MessageDialog;
import com.valtatec.stream.StreamConfig;
import com.valtatec.stream.StreamSession;

import org.json.JSONException;
import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Live-stream activity
 * Each connecting viewer increases the number of viewers,
 * each disconnect decreases it
 */

public class LiveStreamActivity extends BaseActivity implements StreamSession.StreamListener {
    private String streamId;
    private VideoRendererGui.ScalingType scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
    private GLSurfaceView glView;
    private StreamSession streamSession;
    private VideoRenderer.Callbacks localRenderer;
    private VideoRenderer.Callbacks remoteRenderer;
    /**
     * Changed only inside onConnectionState's UI-thread runnable; it starts at 0, which matches
     * the "0" shown by setupViews.
     */
    private int viewerCount = 0;
    private TextView viewCountView;

    private void setupViews() {
        streamId = CoreLinker.getStr(111);
        viewCountView = (TextView) findViewById(R.id.tv_view_count);
        findViewById(R.id.btn_stop_live_stream).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setupViews runs from onCreate on the UI thread, so this runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewCountView.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_stop_live_stream).setVisibility(View.VISIBLE);
                viewCountView.setText("0");
            }
        });
        glView = (GLSurfaceView) findViewById(R.id.glview_call);
        // Keeping the EGL context over a pause lets the renderers continue after glView.onResume.
        glView.setPreserveEGLContextOnPause(true);
        glView.setKeepScreenOn(true);
        // The runnable runs once the GL surface is ready, so the session is created only after the
        // EGL context it needs exists; until then streamSession is null, which onPause and
        // onResume check.
        VideoRendererGui.setView(glView, new Runnable() {
            @Override
            public void run() {
                startStream();
            }
        });
        // VideoRendererGui uses percent of the view: the remote video sits in a 10 by 10 corner at
        // the top left, and the local video fills 100 by 100 and is mirrored.
        remoteRenderer = VideoRendererGui.create(0, 0, 10, 10, scalingType, false);
        localRenderer = VideoRendererGui.create(0, 0, 100, 100, scalingType, true);
    }

    private void startStream() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // The video width and height are the display size in pixels.
        StreamConfig config = new StreamConfig(true,
                false,
                screenSize.x,
                screenSize.y,
                30,
                1,
                "VP9",
                true,
                1,
                "opus",
                true);
        streamSession = new StreamSession(this, streamId, config, VideoRendererGui.getEGLContext());
    }

    public void startStreamForStore() {
        int storeId = getIntent().getIntExtra("store_id", 0);
        String storeName = getIntent().getStringExtra("storeName");
        // A missing "store_id" extra gives 0, so nothing starts; id 42 is sent as "42".
        if (storeId > 0) streamSession.start(storeId + "", storeName, "Streaming", true);
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    @Override
    public void onRenderUpdate(int renderSurface) {
        // Puts the local video back at full size.
        VideoRendererGui.update(localRenderer, 0, 0, 100, 100, scalingType);
    }

    @Override
    public void onLocalStream(MediaStream mediaStream) {
        mediaStream.videoTracks.get(0).addRenderer(new VideoRenderer(localRenderer));
        VideoRendererGui.update(localRenderer, 0, 0, 100, 100, scalingType);
    }

    @Override
    public void onRemoteStream(MediaStream mediaStream, int streamIndex) {
        mediaStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRenderer));
        // The remote video is kept in the small corner and the local video at full size.
        VideoRendererGui.update(remoteRenderer, 0, 0, 10, 10, scalingType);
        VideoRendererGui.update(localRenderer, 0, 0, 100, 100, scalingType);
    }

    @Override
    public void onStreamStarted(String peerId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
            }
        });
        // Called on the callback's own thread, right after the loading view's removal is queued.
        startStreamForStore();
    }

    public void sendInitMessage(String message) throws JSONException {
        // The message is passed on unchanged, with the type "init" and a null last argument.
        streamSession.sendMessage(message, "init", null);
    }

    @Override
    public void onConnectionState(final String connectionState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Case does not matter. CONNECTING, CONNECTING, then DISCONNECTED shows 1, 2, then
                // 1; any other state only shows its toast.
                if ("CONNECTING".equalsIgnoreCase(connectionState)) {
                    viewCountView.setText(++viewerCount + "");
                } else if ("DISCONNECTED".equalsIgnoreCase(connectionState)) {
                    viewCountView.setText(--viewerCount + "");
                }
                Toast.makeText(getApplicationContext(), connectionState, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String jsonMessage) {
        // Null messages are dropped; a JSONException is printed and the stream goes on.
        if (jsonMessage != null) {
            try {
                sendInitMessage(jsonMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRejected(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(R.string.live_stream_reject, new MessageDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        Intent rejectIntent = new Intent();
                        // The caller gets RESULT_OK with an empty intent when the stream is
                        // rejected.
                        setResult(RESULT_OK, rejectIntent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_live_stream);
        setupViews();
    }

    /**
     * Only calls super; the screen is set up in the one-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards a pause that comes before the GL view is bound or the session is created.
        if (glView != null) {
            glView.onPause();
        }
        if (streamSession != null) {
            streamSession.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
        if (streamSession != null) {
            streamSession.resume();
        }
    }
}
