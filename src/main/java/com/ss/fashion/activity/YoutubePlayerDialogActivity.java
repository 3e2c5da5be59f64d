/*
 * Plays one YouTube video in a dialog-styled activity. onCreate reads the video id from the intent
 * and initialises the player view with the key from resources. onInitializationSuccess attaches
 * the listeners and loads the video unless the player restored its own state. A tap on the
 * surrounding container closes the activity, and finish plays the zoom-out transition.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valtatec.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubePlayerDialogActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener {
    private YouTubePlayerView playerView;
    private PlayerStateListener playerStateListener;
    private YouTubePlayer.PlaybackEventListener playbackListener;
    private String apiKey = "";
    /**
     * Static, so it is shared by all instances. Each onCreate overwrites it before
     * onInitializationSuccess reads it.
     */
    public static String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_youtube_player_activity);
        // The same zoom-in animation is used for both the entering and the leaving activity.
        overridePendingTransition(R.anim.zoomin_video, R.anim.zoomin_video);
        // The activity must be started with a video_id extra; with no extras, getExtras returns
        // null and this line throws.
        videoId = getIntent().getExtras().getString("video_id");
        apiKey = getString(R.string.google_youtube_api_key);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        playerView.initialize(apiKey, this);
        playerStateListener = new PlayerStateListener();
        playbackListener = new VideoPlaybackListener();
        findViewById(R.id.youtube_view_container).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so the zoom-out animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.zoomout_video, R.anim.zoomout_video);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Only errors the user can recover from show a dialog, with request code 1. Any other
        // failure leaves the dialog empty.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        }
    }

    /**
     * Every callback is empty, so playback events are received but ignored.
     */
    private final class VideoPlaybackListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {

        }

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onSeekTo(int newPositionMillis) {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }
    }

    /**
     * Every callback is empty, so player state changes, including errors, are received but
     * ignored.
     */
    private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onLoaded(String loadedVideoId) {

        }

        @Override
        public void onVideoEnded() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        player.setPlayerStateChangeListener(playerStateListener);
        player.setPlaybackEventListener(playbackListener);
        // When wasRestored is true, the player has restored its own video and position, and
        // loading again would restart it.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the container has this listener, so clicks reach the default branch and close the
        // activity.
        switch (v.getId()) {
            case R.id.youtube_view:
                break;

            default:
                finish();
                break;
        }

    }
}
