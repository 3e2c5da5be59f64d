/*
 * Checks that the comment screen returns what the user typed. The submit icon appears only while
 * the comment has text. Tapping it finishes the screen with RESULT_OK and returns the text, the
 * rating and the PARENT_ID it was opened with. An empty comment ends as cancelled, and the text
 * watching still works after a stop and restart.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ss.fashion.testing.Screens;
import com.valtatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the comment screen hands the comment, its rating and the parent id back to its caller. */
@RunWith(RobolectricTestRunner.class)
public class InputFeedbackActivityTest {

    @Test
    public void returnsTheCommentWithItsRatingAndParent() throws Exception {
        // Opens with parent id 4 so the test can check that the same id comes back unchanged in
        // the result.
        Activity screen = open(4);
        // The icon is hidden before any text is typed.
        assertEquals(View.GONE, screen.findViewById(R.id.iv_submit_comment).getVisibility());
        ((EditText) screen.findViewById(R.id.edt_comment)).setText("Cảm ơn shop!");
        ((RatingBar) screen.findViewById(R.id.user_rating_bar)).setRating(3);
        // Typing text is enough to show the icon; the rating is set so that it can be checked in
        // the result.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_submit_comment).getVisibility());
        screen.findViewById(R.id.iv_submit_comment).performClick();

        // The submit tap both finishes the screen and sets its result, so both are checked.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Cảm ơn shop!", result.getStringExtra("COMMENT"));
        // Compares floats with a delta of 0, so the rating must come back exactly as 3.
        assertEquals(3f, result.getFloatExtra("Rating", 0), 0);
        assertEquals(4, result.getIntExtra("PARENT_ID", 0));
    }

    @Test
    public void anEmptyCommentIsCancelled() throws Exception {
        // Parent 0 is used here because no result extras are checked.
        Activity screen = open(0);
        EditText comment = screen.findViewById(R.id.edt_comment);
        // Types and then clears the text, so the icon is hidden by the text change itself and not
        // by its starting state.
        comment.setText("x");
        comment.setText("");
        assertEquals(View.GONE, screen.findViewById(R.id.iv_submit_comment).getVisibility());
        // Taps the icon even while it is hidden, to show that an empty comment gives
        // RESULT_CANCELED and never RESULT_OK.
        screen.findViewById(R.id.iv_submit_comment).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void theSubmitIconFollowsTheTextAfterTheScreenComesBack() throws Exception {
        ActivityController<InputFeedbackActivity> controller = Robolectric.buildActivity(InputFeedbackActivity.class).setup();
        // Runs the screen through a full pause and stop, then back to resume, before typing.
        controller.pause().stop().restart().start().resume();
        ((EditText) controller.get().findViewById(R.id.edt_comment)).setText("Đẹp");
        // The icon must still react to typing after the screen comes back.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_submit_comment).getVisibility());
    }

    private static Activity open(int parentId) throws Exception {
        // Screens.launch takes the full Intent, so the PARENT_ID extra reaches the activity.
        return Screens.launch(new Intent(RuntimeEnvironment.getApplication(), InputFeedbackActivity.class).putExtra("PARENT_ID", parentId));
    }
}
