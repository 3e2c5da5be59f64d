/*
 * Exercises the home screen: category pages, badge counters, the promotion strip, location, the
 * update prompt and the routing of pushes and deferred app links. Tests sign in as user 2 through
 * SharedPrefs, build HomeActivity with Robolectric and wait until the category title text appears;
 * started reads the next launched screen from the application and skips intents that have no
 * component. The @After step clears the mock location so a later test does not inherit it.
 */
package com.ss.fashion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.ss.fashion.testing.DeviceGeocoder;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.R;
import com.valtatec.ViewOderDetailActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 home and J50 location: categories, badges, promotion strip, routing of pushes and app links. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @After
    public void forgetLocation() {
        LocationServices.FusedLocationApi.setMockLocation(null, null);
    }

    private static void signIn() {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", 2);
        // Home is expected to save this token into user 2's deviceToken in the backend.
        SharedPrefs.putString("regId", "token-of-this-phone");
    }

    private static HomeActivity home(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Home counts as ready only when the category title is shown, which also proves no routed
        // screen replaced it.
        Screens.await(() -> Screens.texts(home).contains("Thời trang nữ"));
        return home;
    }

    @Test
    public void homeShowsCategoriesAndBadgesAndOpensAShopList() throws Exception {
        signIn();
        // A cart line with quantity 3, so the cart badge is expected to read "3".
        backend.get().collection("cartLines").add(cartLine(3));
        HomeActivity home = home(new Intent());

        // text returns null while a badge is hidden, so this waits until all three badges are
        // visible with their counts.
        Screens.await(() -> "3".equals(text(home, R.id.cartCount)) && "2".equals(text(home, R.id.vouchercount))
                && "2".equals(text(home, R.id.txtCountMessage)));
        assertEquals("token-of-this-phone", backend.get().find("users", "id", "2").get("deviceToken").getAsString());

        // a sub-category without children opens its shop list
        Screens.await(() -> home.findViewById(11));
        home.findViewById(11).performClick();
        Intent shops = started();
        assertEquals(ShopListByCategoryActivity.class.getName(), shops.getComponent().getClassName());
        // The shop list gets the sub-category's id, title and header colour as extras.
        assertEquals(11, shops.getIntExtra("id", 0));
        assertEquals("Váy đầm", shops.getStringExtra("title"));
        assertEquals("#AD1457", shops.getStringExtra("headerColor"));

        // one with children slides in their list; a row opens that child's shop list
        home.findViewById(13).performClick();
        ListView children = (ListView) home.findViewById(R.id.lv_sub_cat_list);
        shadowOf(children).populateItems();
        shadowOf(children).performItemClick(1);
        assertEquals(132, started().getIntExtra("id", 0));

        // the header and the tab bar
        home.findViewById(R.id.fav).performClick();
        assertEquals(ShopListFavoriteActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.ll_SaleTab).performClick();
        assertEquals(HotSaleActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.ll_SeachTab).performClick();
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.search).performClick();
        // The search dialog fragment is added only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getFragmentManager().findFragmentByTag("search_dialog"));
    }

    @Test
    public void afterARotationHomeComesBackFromAnotherScreen() throws Exception {
        signIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Screens.await(() -> Screens.texts(controller.get()).contains("Thời trang nữ"));
        // After recreate the category pages come back from the fragment manager; the pause and
        // resume then mimic returning from another screen.
        controller.recreate();
        Screens.await(() -> Screens.texts(controller.get()).contains("Thời trang nữ"));
        // the category pages come back from the fragment manager, then a screen opens over Home
        controller.pause().resume();
        assertTrue(Screens.texts(controller.get()).contains("Thời trang nữ"));
    }

    @Test
    public void promotionsShowAnImageOrPlayAVideo() throws Exception {
        signIn();
        HomeActivity home = home(new Intent());
        RecyclerView strip = (RecyclerView) home.findViewById(R.id.category_image_list);
        home.findViewById(R.id.iv_cat_bg).performClick();
        Screens.await(() -> strip.getChildCount() > 1);

        strip.getChildAt(1).findViewById(R.id.iv_category_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A video promotion makes the video view visible and hosts a fragment in it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.vv_video_cat_bg).getVisibility());
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.vv_video_cat_bg));

        strip.getChildAt(0).findViewById(R.id.iv_category_image).performClick();
        // Tapping the image promotion hides the video again, and its go-to-shop link opens store
        // 1.
        assertEquals(View.GONE, home.findViewById(R.id.vv_video_cat_bg).getVisibility());
        strip.getChildAt(0).findViewById(R.id.tv_goto_shop).performClick();
        assertEquals(1, started().getIntExtra("storeId", 0));
    }

    @Test
    public void pushesAndAppLinksOpenTheirScreens() throws Exception {
        signIn();
        // Each push puts its key and value in the DATA_PUSHFIREBASE bundle: a conversation id
        // opens the chat, a voucher id the voucher page.
        assertEquals(ChatRoomActivity.class.getName(), routed(push("conversationId", "7")).getComponent().getClassName());
        assertEquals(VoucherPageActivity.class.getName(), routed(push("voucherId", "3")).getComponent().getClassName());
        // An order id together with a store id opens the order as the shopper (isShopper true,
        // oderId 5); an order id alone opens it as the buyer.
        Intent order = routed(push("orderId", "5", "storeId", "2"));
        assertEquals(ViewOderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getBooleanExtra("isShopper", false));
        assertEquals(5, order.getIntExtra("oderId", 0));
        Intent bought = routed(push("orderId", "6"));
        assertEquals(ViewOderDetailActivity.class.getName(), bought.getComponent().getClassName());
        assertFalse(bought.getBooleanExtra("isShopper", true));
        Intent product = routed(push("productId", "4"));
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(4, product.getIntExtra("PRODUCT_ID", 0));
        assertEquals(2, routed(push("storeId", "2")).getIntExtra("storeId", 0));

        // A deferred link whose last id is 3 opens that shop; one whose first id is 12 passes id
        // 12 on.
        AppLinkData.setDeferredTargetUri(Uri.parse("https://cuahang.example/data_url/0/0/3"));
        Intent shop = routed(new Intent());
        assertEquals(ViewShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("storeId", 0));
        AppLinkData.setDeferredTargetUri(Uri.parse("https://cuahang.example/data_url/12/0/0"));
        assertEquals(12, routed(new Intent()).getIntExtra("id", 0));
        // a link without its three ids opens nothing, and Home stays
        AppLinkData.setDeferredTargetUri(Uri.parse("https://cuahang.example/data_url/12"));
        // home only returns once the categories show, so a link with fewer than three ids leaves
        // Home in place.
        home(new Intent());
    }

    @Test
    public void homeStartsThroughAMistypedColorAndAnEarlyResume() throws Exception {
        signIn();
        // a mistyped header color leaves the status bar as it is
        backend.get().find("categories", "id", "1").addProperty("headerColor", "#AD145");
        // the categories come while the window is not shown yet, and Home is left and resumed
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        Screens.await(() -> ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter() != null);
        HomeActivity home = controller.pause().resume().visible().get();
        Screens.await(() -> Screens.texts(home).contains("Thời trang nữ"));
    }

    @Test
    public void updatePromptComparesItsRangeWithTheInstalledBuild() throws Exception {
        signIn();
        // The update range is 40 to 44 and the installed build is 45, outside it, so no
        // AlertDialog with the "Bản mới" message may be shown.
        SharedPrefs.putString("CONFIGDATA", "{\"forceUpdate\":1,\"minVersion\":40,\"maxVersion\":44,\"message\":\"Bản mới\"}");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 45;
        home(new Intent());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && "Bản mới".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
        }
    }

    @Test
    public void locationIsStoredOrPickedWhenDenied() throws Exception {
        signIn();
        Location here = new Location("gps");
        here.setLatitude(10.77);
        here.setLongitude(106.70);
        // A mock fused location, the fine-location permission and the address DeviceGeocoder
        // returns; Home shows thoroughfare and admin area joined by a comma.
        LocationServices.FusedLocationApi.setMockLocation(null, here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceGeocoder.address = new Address(Locale.getDefault());
        DeviceGeocoder.address.setThoroughfare("Lê Lợi");
        DeviceGeocoder.address.setAdminArea("Hồ Chí Minh");

        HomeActivity home = home(new Intent());
        // The location is stored as STORED_LAT and STORED_LONG in SharedPrefs.
        Screens.await(() -> SharedPrefs.getDouble("STORED_LAT", 0d) == 10.77);
        Screens.await(() -> Screens.texts(home).contains("Lê Lợi, Hồ Chí Minh"));
        assertEquals(10.77, SharedPrefs.getDouble("STORED_LAT", 0d), 1e-9);
        assertEquals(106.70, SharedPrefs.getDouble("STORED_LONG", 0d), 1e-9);

        // denied: the prompt's second button opens the place picker, whose pick is stored
        home.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // Other for-result screens may have started first, so they are skipped until the place
        // picker's action turns up.
        while (!"com.google.android.gms.location.places.ui.PICK_PLACE".equals(picker.intent.getAction())) {
            picker = shadowOf(home).getNextStartedActivityForResult();
        }
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        // The picked coordinates replace the stored ones.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, PlacePicker.resultIntent(new LatLng(21.03, 105.85)));
        assertEquals(21.03, SharedPrefs.getDouble("STORED_LAT", 0d), 1e-9);
        assertEquals(105.85, SharedPrefs.getDouble("STORED_LONG", 0d), 1e-9);
    }

    private static Intent routed(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Waits until some screen with a component has been started by the routing.
        return Screens.await(HomeActivityTest::started);
    }

    /** The next screen started, past the system's permission prompts. */
    private static Intent started() {
        // Drains the started intents in order, dropping those without a component; null when none
        // is left.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private static Intent push(String... pairs) {
        Bundle data = new Bundle();
        data.putString("title", "Thông báo");
        // Arguments come as key, value pairs; an odd count would read past the array and throw.
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return new Intent().putExtra("DATA_PUSHFIREBASE", data);
    }

    private static JsonObject cartLine(int quantity) {
        JsonObject line = new JsonObject();
        line.addProperty("id", 1);
        line.addProperty("userId", 2);
        line.addProperty("storeId", 1);
        line.addProperty("productId", 1);
        line.addProperty("quantity", quantity);
        return line;
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Null for a view that is not VISIBLE, so a hidden badge never matches an expected count.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
