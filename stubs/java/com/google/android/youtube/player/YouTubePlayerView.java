// Stand-in for the YouTube player view: an empty frame whose player keeps the video it was given and whether it plays.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private static volatile String nowPlaying;

    /** For tests: the id of the video a player here plays now (null: none). */
    public static String nowPlaying() {
        return nowPlaying;
    }

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        ready(this, listener);
    }

    static void ready(final YouTubePlayer.Provider provider, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(provider, new Player(), false));
    }

    static final class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void loadVideo(String id) {
            videoId = id;
            playing = true;
            nowPlaying = id;
            // Listeners hear at once and only onLoaded and onPlaying; the YouTube player calls
            // onLoading first, reports later as the video loads, and calls onVideoStarted when
            // playback starts.
            if (stateListener != null) stateListener.onLoaded(id);
            if (playbackListener != null) playbackListener.onPlaying();
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void pause() {
            if (playing && playbackListener != null) playbackListener.onPaused();
            if (playing) nowPlaying = null;
            playing = false;
        }
    }
}
