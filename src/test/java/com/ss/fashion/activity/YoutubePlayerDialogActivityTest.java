/*
 * Tests that the video dialog plays the video_id it is given and finishes when the area around the
 * player is tapped.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;

import com.google.android.youtube.player.YouTubePlayerView;
import com.ss.fashion.testing.Screens;
import com.valtatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** J25: the video dialog plays the video it is given; a tap around it closes it. */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerDialogActivityTest {

    @Test
    public void playsTheGivenVideoAndClosesOnATapOutside() throws Exception {
        // The id is passed under "video_id", the extra the dialog reads.
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerDialogActivity.class)
                .putExtra("video_id", "phoi-do-di-bien"));
        // The player view reports what it plays only once initialised, so the check is polled.
        Screens.await(() -> "phoi-do-di-bien".equals(YouTubePlayerView.nowPlaying()));
        // The container around the player counts as outside the video. Tapping it finishes the
        // activity.
        screen.findViewById(R.id.youtube_view_container).performClick();
        assertTrue(screen.isFinishing());
    }
}
