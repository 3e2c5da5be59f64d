/*
 * Turns the intro pager to its last page and checks two outcomes. Tapping Nữ there starts Home
 * after the backend makes a temp user, whose id and token land in SharedPrefs. After a recreate,
 * the last page still shows Nam and Nữ. Each page change is followed by an idle of the main
 * looper, so fragments are attached before their views are read.
 */
package com.valtatec;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;
import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.adapter.TabPagerAdapter;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the intro pages, then Nam / Nữ on the last page signs in a temp user and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();


    @Test
    public void choosingNuOnTheLastPageSignsInATempUserAndOpensHome() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        // Pages are turned one at a time, from 1 to 3, with an idle after each, so every page's
        // fragment exists before the last one is read.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            Screens.await(() -> true);
        }
        // Waits until page 3's fragment has a btn_nu view that is shown, and takes that button as
        // the result.
        View female = Screens.await(() -> {
            View button = ((TabPagerAdapter) pager.getAdapter()).getFragment(3).getView().findViewById(R.id.btn_nu);
            return button != null && button.isShown() ? button : null;
        });
        // Saves a picture of the last page before the tap.
        Screens.show(intro);
        female.performClick();

        // getNextStartedActivity answers null until the sign-in answer starts Home, so await polls
        // it.
        Intent home = Screens.await(() -> shadowOf(intro).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        int userId = SharedPrefs.getInt("userid", 0);
        // Looks the user up in the backend by the id saved in prefs; find takes the id as a
        // string.
        JsonObject user = backend.get().find("users", "id", "" + userId);
        assertEquals("Nữ", user.get("sex").getAsString());
        // The prefs must hold the backend's token, the same id under tmmpuserToken, and YES as the
        // temp-user flag.
        assertEquals(user.get("token").getAsString(), SharedPrefs.getString("userToken", ""));
        assertEquals(userId, SharedPrefs.getInt("tmmpuserToken", 0));
        assertEquals("YES", SharedPrefs.getString("isLoginAsTempUser", ""));
    }

    @Test
    public void afterARotationTheLastPageStillOffersNamAndNu() throws Exception {
        // the last page seen and left before the rotation, so the fragment manager brings it back
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        turnTo(controller.get(), 3);
        turnTo(controller.get(), 0);
        // Saves state, destroys the activity and rebuilds it as a configuration change would.
        // controller.get() then answers the new instance.
        controller.recreate();
        IntroActivity intro = controller.get();
        // The new activity starts again at page 0, so the pages are turned up to 3 once more.
        for (int page = 1; page < 4; page++) {
            turnTo(intro, page);
        }
        // containsAll ignores order and any other texts on the screen.
        assertTrue(Screens.texts(intro).containsAll(Arrays.asList("Nam", "Nữ")));
    }

    private static void turnTo(IntroActivity intro, int page) throws Exception {
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(page);
        // Lets the pager's page change and fragment transactions finish before the caller reads
        // views.
        Screens.await(() -> true);
    }
}
