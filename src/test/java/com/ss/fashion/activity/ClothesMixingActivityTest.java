/*
 * Checks that the clothes-mixing screen lists videos from the backend's clothesMixing collection
 * five at a time, appends the next page on scrolling, and that a tapped thumbnail starts
 * YoutubePlayerDialogActivity with that row's video id. The second test taps a row and then
 * scrolls until that same holder is reused for a later video, checking it still shows its
 * thumbnail and play icon.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17 clothes-mixing videos, five a page; a row plays its video in the player dialog. */
@RunWith(RobolectricTestRunner.class)
public class ClothesMixingActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void videosArePagedAndARowOpensThePlayer() throws Exception {
        ClothesMixingActivity videos = Robolectric.buildActivity(ClothesMixingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) videos.findViewById(R.id.clothes_mixing_videos);
        // The first page holds exactly 5 rows.
        Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        assertEquals(true, Screens.texts(videos).contains("Phối đồ đi biển"));

        // Scrolling far past the end and running the main looper for 100 ms loads the next page,
        // which the count of 6 shows holds one more video.
        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.await(() -> rows.getAdapter().getItemCount() == 6);
        rows.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The wait ends once the holder for position 5 has been laid out.
        Screens.await(() -> rows.findViewHolderForAdapterPosition(5));
        rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.clothes_mixing_video_thumbnail).performClick();
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(YoutubePlayerDialogActivity.class.getName(), player.getComponent().getClassName());
        // The player's video_id extra must equal the sixth backend row's youtubeVideoId.
        assertEquals(backend.get().collection("clothesMixing").get(5).getAsJsonObject().get("youtubeVideoId").getAsString(),
                player.getStringExtra("video_id"));
    }

    @Test
    public void aTappedRowShowsTheThumbnailOfTheVideoItIsReusedFor() throws Exception {
        ClothesMixingActivity videos = Robolectric.buildActivity(ClothesMixingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) videos.findViewById(R.id.clothes_mixing_videos);
        Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        // Row 0 is tapped first, so its holder has been through a click before it is reused.
        RecyclerView.ViewHolder tapped = rows.findViewHolderForAdapterPosition(0);
        tapped.itemView.findViewById(R.id.clothes_mixing_video_thumbnail).performClick();

        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Screens.await(() -> rows.getAdapter().getItemCount() == 6);
        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After two far scrolls the same holder is bound to position 5, and both its thumbnail and
        // video icon must be visible again.
        assertEquals(5, tapped.getAdapterPosition());
        assertEquals(View.VISIBLE, tapped.itemView.findViewById(R.id.clothes_mixing_video_thumbnail).getVisibility());
        assertEquals(View.VISIBLE, tapped.itemView.findViewById(R.id.iv_video_icon).getVisibility());
    }
}
