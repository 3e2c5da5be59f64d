/*
 * A Robolectric test of the 360° view. It launches ViewProduct360Activity with a zip name and
 * waits for the first frame, then lists the frames unpacked under faby/zip. The strip's child
 * count must match the frame count. Scrolling the strip then selects which frame the ImageView
 * shows.
 */
package com.valtatec;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24: the 360° view downloads the product's zip [302], unpacks it and steps through its frames by scrolling. */
@RunWith(RobolectricTestRunner.class)
public class ViewProduct360ActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void framesOfTheDownloadedZipTurnWithTheScroll() throws Exception {
        ViewProduct360Activity screen = (ViewProduct360Activity) Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ViewProduct360Activity.class)
                .putExtra("FILE_ZIP_URL", "vay-hoa-nhi-360.zip"));
        ImageView frame = screen.findViewById(R.id.santafe3dview);
        LinearLayout strip = screen.findViewById(R.id.container);
        Screens.await(() -> frame.getDrawable() instanceof BitmapDrawable);
        // Takes the first folder under faby/zip; after sorting by name, the array index is
        // expected to match the frame order.
        File[] unpacked = new File(screen.getExternalFilesDir(null), "faby/zip").listFiles(File::isDirectory)[0].listFiles();
        Arrays.sort(unpacked);
        assertEquals(12, unpacked.length);
        assertEquals(12, strip.getChildCount());

        HorizontalScrollView scroll = screen.findViewById(R.id.scroll);
        // Scrolling cannot move until the content is wider than the scroll view, so the test waits
        // for layout.
        Screens.await(() -> scroll.getChildAt(0).getWidth() > scroll.getWidth());
        assertShows(unpacked[0], frame);
        // More than 10 px to the right: the next frame; back: the one before; past the first: the last.
        scroll.scrollTo(200, 0);
        assertShows(unpacked[1], frame);
        // 50 px to the left of 200 steps back to the first frame.
        scroll.scrollTo(150, 0);
        assertShows(unpacked[0], frame);
        // A further step back from the first frame wraps around to the last frame, index 11.
        scroll.scrollTo(120, 0);
        assertShows(unpacked[11], frame);
    }

    private static void assertShows(File frameFile, ImageView frame) {
        // sameAs compares pixels, and the file name is the failure message.
        assertTrue(frameFile.getName(), BitmapFactory.decodeFile(frameFile.getAbsolutePath()).sameAs(shown(frame)));
    }

    private static Bitmap shown(ImageView frame) {
        return ((BitmapDrawable) frame.getDrawable()).getBitmap();
    }
}
