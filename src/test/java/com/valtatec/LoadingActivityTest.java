package com.valtatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the application, then the launcher LoadingActivity, which routes itself to the
 * next screen; that screen's texts are printed and a PNG of it saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void newUserIsRoutedToIntro() throws Exception {
        assertTrue(start() instanceof IntroActivity);
    }

    @Test
    public void signedInUserIsRoutedToHomeShowingTheCategories() throws Exception {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        Activity home = start();

        assertTrue(home instanceof HomeActivity);
        Screens.await(() -> Screens.texts(home).contains("Thời trang nữ"));
        Screens.show(home);
    }

    private Activity start() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Screens.await(() -> shadowOf(loading).getNextStartedActivity());
        Activity screen = Screens.launch(next);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.show(screen);
        return screen;
    }
}
