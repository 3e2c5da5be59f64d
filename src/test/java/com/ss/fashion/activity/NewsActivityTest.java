/*
 * Covers two web screens. The news screen has two tabs in a ViewPager, each with its own WebView
 * and start page. The back key first steps back through that web view's history and closes the
 * screen only when there is none. The web page screen opens a notification's link with the
 * signed-in user id added.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 news in two web tabs and J18 a notification's link page; back goes through the web history. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * The rule also serves the user lookup behind the web page screen.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void newsTabsLoadTheirPagesAndBackGoesThroughHistory() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ViewPager pager = (ViewPager) news.findViewById(R.id.view_pager);
        // The pager creates the first tab's page during setup, so child 0 already holds a loaded
        // WebView.
        assertEquals("http://elle.vn", shadowOf(webView(pager.getChildAt(0))).getLastLoadedUrl());
        pager.setCurrentItem(1);
        // Idles the main looper so the pager creates the second tab's page before it is read as
        // child 1.
        shadowOf(Looper.getMainLooper()).idle();
        WebView second = webView(pager.getChildAt(1));
        assertEquals("http://bestie.vn", shadowOf(second).getLastLoadedUrl());

        // a followed link: the web view's history holds the start page and the article
        shadowOf(second).pushEntryToHistory("http://bestie.vn");
        // Two history entries let the first back press go back one page instead of closing the
        // screen.
        shadowOf(second).pushEntryToHistory("http://bestie.vn/bai-viet");
        back(news);
        assertFalse(news.isFinishing());
        // One goBack call shows that the first back press went to the web view.
        assertEquals(1, shadowOf(second).getGoBackInvocations());
        back(news);
        // The second press finds no page to go back to and closes the screen.
        assertTrue(news.isFinishing());
    }

    @Test
    public void aNotificationLinkOpensInTheWebPageWithTheUser() throws Exception {
        SharedPrefs.putInt("userid", 2);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL", "http://cuahang.example/uu-dai?userId=")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The user id 2 from SharedPrefs is added at the end of the link.
        assertEquals("http://cuahang.example/uu-dai?userId=2", shadowOf(web).getLastLoadedUrl());
        back(page);
        assertTrue(page.isFinishing());
    }

    private static void back(android.app.Activity activity) {
        // The key is sent both down and up, because an Activity acts on back only when the up
        // follows a down it tracked.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idles the looper so any work posted by the key is done before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each pager page holds its WebView under the same id, so the lookup is done inside the given
     * page.
     */
    private static WebView webView(android.view.View page) {
        return (WebView) page.findViewById(R.id.webview);
    }
}
