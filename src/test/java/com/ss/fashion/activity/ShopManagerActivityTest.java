/*
 * Drives ShopManagerActivity under Robolectric against the StandInBackend rule, whose collections
 * each test reads and edits directly before or after acting on the screen. Each test signs a
 * seeded user in by writing session keys into SharedPrefs, launches the screen and waits for the
 * list to fill. It then clicks row views, dialog buttons or menu items and polls the backend with
 * Screens.await until the change lands. The helpers signIn, open and row are shared with the other
 * activity tests, so their preference keys, and open leaving the intro count at 2, hold for those
 * tests too.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.model.Store;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.custom.FabySpinner;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40: the shop manager lists the signed-in user's shops and acts on them through the row's swipe actions. */
@RunWith(RobolectricTestRunner.class)
public class ShopManagerActivityTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for every test method; the tests read
     * and write its collections through get().
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void listsMyShopsAndDeletesOneWithAReason() throws Exception {
        // User 2 is not an admin; open also sets the intro count to 2, so no first-use hints cover
        // the rows.
        ShopManagerActivity screen = open(2, false);
        assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList("Áo Dài Lan Anh", "Phong Cách Nam")));

        // The first attached row shows store 2, as the await below expects; the reason typed into
        // the dialog is what the backend keeps with the deleted record.
        deleteFirstRow(screen, "Đóng cửa");
        // Deleting moves the record: it leaves stores and appears in deletedStores carrying
        // rejectDeleteReason.
        Screens.await(() -> backend.get().find("stores", "id", "2") == null);
        assertEquals("Đóng cửa", backend.get().find("deletedStores", "id", "2").get("rejectDeleteReason").getAsString());
        // Two rows before and one after: the adapter drops the deleted shop without the test
        // asking for a reload.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_shop_list)).getAdapter().getItemCount());
    }

    @Test
    public void deleteNeedsAReasonAndOnlyAdminsApproveOrReject() throws Exception {
        ShopManagerActivity owner = open(2, false);
        // For a non-admin the approve and reject actions are hidden and the options menu has no
        // search item.
        assertEquals(View.GONE, row(owner, "Phong Cách Nam", R.id.approve).getVisibility());
        assertEquals(View.GONE, row(owner, "Phong Cách Nam", R.id.reject).getVisibility());
        assertNull(shadowOf(owner).getOptionsMenu().findItem(R.id.action_search));
        row(owner, "Phong Cách Nam", R.id.delete).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Applying with the reason field left empty is refused: the dialog stays up and store 3 is
        // still in the backend.
        dialog.findViewById(R.id.btn_apply).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(backend.get().find("stores", "id", "3"));

        // signIn overwrites the same preference keys, so this second screen runs under admin user
        // 1.
        ShopManagerActivity admin = open(1, true);
        row(admin, "Nhà May Chờ Duyệt", R.id.approve).performClick();
        // Approving sets status 1; rejecting below sets status 2 and stores the typed reason in
        // rejectDeleteReason on the same record, which stays in stores.
        Screens.await(() -> backend.get().find("stores", "id", "5").get("status").getAsInt() == 1);
        row(admin, "Nhà May Chờ Duyệt", R.id.reject).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.reject_delete_reason)).setText("Thiếu ảnh");
        dialog.findViewById(R.id.btn_apply).performClick();
        Screens.await(() -> backend.get().find("stores", "id", "5").get("status").getAsInt() == 2);
        assertEquals("Thiếu ảnh", backend.get().find("stores", "id", "5").get("rejectDeleteReason").getAsString());
    }

    @Test
    public void cloneOpensTheEditorOnTheCopy() throws Exception {
        ShopManagerActivity screen = open(2, false);
        row(screen, "Phong Cách Nam", R.id.clone).performClick();
        // The copy is created on the backend before the editor starts, so await polls until the
        // screen has started the next activity.
        Intent next = Screens.await(() -> shadowOf(screen).getNextStartedActivity());

        // The editor gets isCloneStore set to true and the copy as a Serializable Store, whose id
        // leads to a new backend record named after the source with the copy suffix.
        assertEquals(ShopperActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCloneStore", false));
        Store copy = (Store) next.getSerializableExtra("store");
        assertEquals("Phong Cách Nam (bản sao)", backend.get().find("stores", "id", "" + copy.getId()).get("storeName").getAsString());
    }

    @Test
    public void adminSearchesShopsByNameAndFiltersByOwner() throws Exception {
        ShopManagerActivity screen = open(1, true);
        // The search item exists only for admins; its action view is the SearchView, and passing
        // true submits the query at once.
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Giày", true);
        Screens.await(() -> Screens.texts(screen).contains("Giày Da Việt") && !Screens.texts(screen).contains("Hoa Mai Boutique"));
        // Tapping a row's foreground starts ShopperActivity on that shop; launching the started
        // intent and waiting for its name field shows the editor loaded it.
        row(screen, "Giày Da Việt", R.id.foreground).performClick();
        Activity found = Screens.launch(shadowOf(screen).getNextStartedActivity());
        Screens.await(() -> "Giày Da Việt".equals(ShopperActivityTest.text(found, R.id.edt_shop_name)));
        // Clearing the query without submitting brings back the unfiltered list before the owner
        // filter is tried.
        search.setQuery("", false);

        FabySpinner filter = screen.findViewById(R.id.spinner_filter);
        // Position 0 of the filter spinner opens the user-search dialog; typing a name narrows its
        // list to one user, and choosing that user limits the shops to theirs.
        filter.getAdapter().getDropDownView(0, null, filter).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edt_search_user)).setText("Minh");
        ListView users = dialog.findViewById(R.id.list_user);
        Screens.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        users.getAdapter().getView(0, null, users).performClick();
        Screens.await(() -> Screens.texts(screen).contains("Phong Cách Nam") && !Screens.texts(screen).contains("Hoa Mai Boutique"));

        // a full name is searched as typed, not by its first word
        JsonObject namesake = new JsonObject();
        // User 3's first name matches the first word of the query below, so a search that split
        // the name would find two users instead of one.
        namesake.addProperty("id", 3);
        namesake.addProperty("firstName", "Lan");
        namesake.addProperty("lastName", "Phạm");
        backend.get().collection("users").add(namesake);
        ((EditText) dialog.findViewById(R.id.edt_search_user)).setText("Lan Trần");
        Screens.await(() -> users.getAdapter().getCount() == 1 && String.valueOf(users.getAdapter().getItem(0)).startsWith("Lan Trần"));
    }

    @Test
    public void pagesOnAfterAFailedPageAndStopsAtAnEmptyOne() throws Exception {
        // with the seed's two, user 2 has 20 shops: two full pages of 10
        for (int i = 0; i < 18; i++) {
            // Each copy of store 3 gets a new id from 100 upward and an owner row for user 2,
            // giving that user 18 more shops.
            JsonObject store = backend.get().find("stores", "id", "3").deepCopy();
            store.addProperty("id", 100 + i);
            backend.get().collection("stores").add(store);
            JsonObject owner = new JsonObject();
            owner.addProperty("storeId", 100 + i);
            owner.addProperty("userId", 2);
            backend.get().collection("storeOwners").add(owner);
        }
        ShopManagerActivity screen = open(2, false);
        RecyclerView list = screen.findViewById(R.id.rv_shop_list);
        // the second page is lost to the network
        String backendUrl = NetworkConfig.baseUrl;
        NetworkConfig.baseUrl = "http://127.0.0.1:1/api/";
        // Scrolling far past the end asks for page two.
        list.scrollBy(0, 100000);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        NetworkConfig.baseUrl = backendUrl;
        ShadowDialog.getLatestDialog().dismiss();

        // scrolling again asks for the lost page; the empty one after it leaves the rows shown
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        Screens.await(() -> list.getAdapter().getItemCount() == 20);
        // The third page comes back empty; after a short wait and draining the main looper, the
        // list stays visible and the empty message stays hidden.
        list.scrollBy(0, 100000);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_item_message).getVisibility());
    }

    @Test
    public void hintsPassOverARowDeletedWhileTheyWait() throws Exception {
        // user 2 manages shop 2 and owns shop 3; without shop 2, deleting shop 3 empties the list
        backend.get().collection("storeOwners").remove(backend.get().find("storeOwners", "storeRole", "MANAGER"));
        // Signing in directly, rather than through open, leaves the intro count unset, so the
        // first-use hints start and later find the row they wait on deleted.
        signIn(2, false);
        Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class));
        RecyclerView list = screen.findViewById(R.id.rv_shop_list);
        Screens.await(() -> list.getChildCount() > 0);
        deleteFirstRow(screen, "Đóng cửa");
        Screens.await(() -> list.getAdapter().getItemCount() == 0);
        // Advancing the main looper five seconds lets the delayed hints run after the list has
        // emptied; a count of 1 shows they ran once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, SharedPrefs.getInt("introcount", 0));
    }

    @Test
    public void firstUseHintsShowAtMostTwice() throws Exception {
        SharedPrefs.putInt("introcount", 0);
        // Three launches: the count rises once per launch and stops at 2.
        for (int expected : new int[]{1, 2, 2}) {
            signIn(2, false);
            Activity screen = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class));
            Screens.await(() -> ((RecyclerView) screen.findViewById(R.id.rv_shop_list)).getChildCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(expected, SharedPrefs.getInt("introcount", 0));
        }
    }

    /**
     * Writes the session the screens read at start: the login flag, the user id, a token built
     * from that id, and admin flags and a role that all follow the one boolean.
     */
    public static void signIn(int userId, boolean admin) {
        SharedPrefs.putString("isLogin", "YES");
        SharedPrefs.putInt("userid", userId);
        SharedPrefs.putString("userToken", "seed-" + userId);
        SharedPrefs.putBoolean("superUser", admin);
        SharedPrefs.putBoolean("adminUser", admin);
        SharedPrefs.putString("userRole", admin ? "ADMIN" : "USER");
    }

    /**
     * Setting introcount to 2 before launch keeps the first-use hints off so they cannot cover
     * rows or dialogs; the method returns once the list has at least one child.
     */
    static ShopManagerActivity open(int userId, boolean admin) throws Exception {
        signIn(userId, admin);
        SharedPrefs.putInt("introcount", 2);
        ShopManagerActivity screen = (ShopManagerActivity) Screens.launch(new Intent(
                RuntimeEnvironment.getApplication(), ShopManagerActivity.class));
        Screens.await(() -> ((RecyclerView) screen.findViewById(R.id.rv_shop_list)).getChildCount() > 0);
        return screen;
    }

    /** The view with this id in the row that shows this shop's name. */
    static View row(Activity screen, String name, int id) {
        RecyclerView list = screen.findViewById(R.id.rv_shop_list);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Scrolling to each position and idling the main looper binds its view holder before
            // the name is read; findViewHolderForAdapterPosition finds no holder for a row that is
            // not laid out.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(position).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.tv_name_store)).getText().toString())) {
                return item.findViewById(id);
            }
        }
        // Reached only when no position shows the name.
        throw new AssertionError("no row " + name);
    }

    private static void deleteFirstRow(Activity screen, String reason) {
        // Takes the first attached child, not adapter position 0; after scrolling these can
        // differ.
        row(screen, 0, R.id.delete).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.reject_delete_reason)).setText(reason);
        dialog.findViewById(R.id.btn_apply).performClick();
    }

    private static View row(Activity screen, int index, int id) {
        // getChildAt indexes attached children, so index 0 is whichever row is at the top of the
        // visible area.
        View view = ((RecyclerView) screen.findViewById(R.id.rv_shop_list)).getChildAt(index).findViewById(id);
        assertNotNull(view);
        return view;
    }
}
