/*
 * Tests the quick search dialog opened from the home header. Suggestions, a typed keyword and
 * history rows must each start ShopListByCategoryActivity with that keyword. Every search is then
 * stored, so the history shows on the next opening until it is cleared. open reopens the dialog
 * fresh each time. keywordOpened drains the application's started queue to find the shop-list
 * intent.
 */
package com.ss.fashion.dialog;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.fashion.activity.HomeActivity;
import com.ss.fashion.activity.ShopListByCategoryActivity;
import com.ss.fashion.model.searchmodel.SuggestionSearchModel;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J9 quick search from the home header: suggestions, typed keyword, history and its clearing. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchFragmentTest {

    /**
     * Gives the test its own backend data, which holds the four suggestions listed below.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void suggestionsTypedKeywordAndHistoryOpenTheShopList() throws Exception {
        // The search button lives in the home header, so the home activity is fully set up first.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View dialog = open(home);
        ListView suggestions = (ListView) dialog.findViewById(R.id.lv_suggestion_search);
        // The suggestion answer arrives later, so the test waits for all four rows.
        Screens.await(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 4);
        assertEquals("Váy", ((SuggestionSearchModel) suggestions.getAdapter().getItem(0)).getDisplayName());

        TextView input = (TextView) dialog.findViewById(R.id.actv_search);
        input.setText("áo dài cưới");
        // The IME search action submits the typed text just as a search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("áo dài cưới", keywordOpened());

        // The third suggestion row carries the keyword "giày".
        shadowOf(suggestions).performItemClick(2);
        assertEquals("giày", keywordOpened());

        // the next time, the searched keywords are rows of the history
        dialog = open(home);
        // Both searches above were stored, giving two history rows.
        ListView history = (ListView) dialog.findViewById(R.id.lv_history_search);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_history_search).getVisibility());
        assertEquals(2, history.getAdapter().getCount());
        shadowOf(history).performItemClick(0);
        // Only membership is checked, so the test does not fix the order of the history.
        String first = keywordOpened();
        assertEquals(true, first.equals("giày") || first.equals("áo dài cưới"));

        // Clearing hides the history section here. The reopened dialog must also keep it hidden,
        // so the clearing persists.
        dialog.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_history_search).getVisibility());
        assertEquals(View.GONE, open(home).findViewById(R.id.ll_history_search).getVisibility());
    }

    private static View open(HomeActivity home) {
        DialogFragment shown = (DialogFragment) home.getFragmentManager().findFragmentByTag("search_dialog");
        // The old dialog is dismissed and its back-stack entry popped at once. Otherwise the tag
        // lookup below could return the old fragment.
        if (shown != null) {
            shown.dismiss();
            home.getFragmentManager().popBackStackImmediate();
        }
        home.findViewById(R.id.search).performClick();
        // Idling commits the fragment transaction, so the new dialog's view exists before getView.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) home.getFragmentManager().findFragmentByTag("search_dialog")).getView();
    }

    private static String keywordOpened() {
        // The dialog starts its screen through the application context queue, not the home
        // activity's, so that queue is the one drained.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Other intents are consumed and skipped. Only a shop-list intent gives a keyword.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ShopListByCategoryActivity.class.getName())) {
                return next.getStringExtra("searchKeyword");
            }
        }
        return null;
    }
}
