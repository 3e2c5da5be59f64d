/*
 * Covers ShopperActivity, the shop editor, reached the way users reach it: from the shop manager's
 * add button or a tapped row, or by a direct intent with isCreateStore. Tests fill fields, choose
 * options through the picker dialog fragment and press save or other buttons. They then read the
 * backend rule's collections and the newest dialog. The public helpers editShop, save, text and
 * pick are reused elsewhere; editShop relies on ShopManagerActivityTest.open and row, so it
 * inherits their signed-in session and the intro count of 2.
 */
package com.ss.fashion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.view.MessageDialog;
import com.valtatec.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41: ShopperActivity creates, edits and clones a shop from the shop manager. */
@RunWith(RobolectricTestRunner.class)
public class ShopperActivityTest {

    /**
     * The tests check saved records, owner rows and notifications directly in this rule's
     * collections.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void createsAShopFromTheManagersAddButton() throws Exception {
        // The intro count is set by hand because open, which would set it, is not used here.
        ShopManagerActivityTest.signIn(2, false);
        SharedPrefs.putInt("introcount", 2);
        Activity manager = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ShopManagerActivity.class));
        manager.findViewById(R.id.add).performClick();
        // The add button only starts the editor's intent; Screens.launch creates that activity.
        Activity shop = Screens.launch(shadowOf(manager).getNextStartedActivity());
        // The new-shop form prefills the city, and the district with it, before any input; waiting
        // for the city keeps typing out of a form still loading.
        Screens.await(() -> "Hà Nội".equals(text(shop, R.id.edt_shop_city)));

        ((EditText) shop.findViewById(R.id.edt_shop_name)).setText("Tiệm Mới");
        ((EditText) shop.findViewById(R.id.edt_shop_address)).setText("12 Hàng Bạc");
        // The price option picked here is saved as segment "2", a string.
        pick(shop, R.id.ll_shop_price, "Trung bình");
        shadowOf(shop).clickMenuItem(R.id.action_save_store);

        Dialog done = Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog ? ShadowDialog.getLatestDialog() : null);
        JsonObject saved = backend.get().find("stores", "storeName", "Tiệm Mới");
        assertEquals("Hà Nội", saved.get("city").getAsString());
        assertEquals("Hoàn Kiếm", saved.get("district").getAsString());
        assertEquals("2", saved.get("segment").getAsString());
        // The creating user becomes the record's userId.
        assertEquals(2, saved.get("userId").getAsInt());
        ((android.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success message finishes the editor.
        assertTrue(Screens.await(shop::isFinishing));
    }

    @Test
    public void theDistrictPickerListsOnlyTheChosenProvincesDistricts() throws Exception {
        ShopManagerActivityTest.signIn(2, false);
        Activity shop = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), ShopperActivity.class).putExtra("isCreateStore", true));
        Screens.await(() -> "Hoàn Kiếm".equals(text(shop, R.id.edt_shop_district)));
        // Changing the province clears the district, which belonged to the previous province.
        pick(shop, R.id.ll_shop_city, "Hồ Chí Minh");
        assertEquals("", text(shop, R.id.edt_shop_district));

        shop.findViewById(R.id.ll_shop_district).performClick();
        DialogFragment picker = Screens.await(() -> openPicker(shop));
        ListView list = picker.getView().findViewById(R.id.option_list);
        List<String> districts = new ArrayList<>();
        // Each label is read by asking the adapter for its row view, which works without the list
        // being laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            districts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_sort_option)).getText().toString());
        }
        // Only the chosen province's districts, in the order the picker gives them.
        assertEquals(Arrays.asList("Quận 1", "Quận 3", "Bình Thạnh"), districts);
        picker.dismiss();
    }

    @Test
    public void ownersAreListedRemovedAndAUserFoundIsMadeOwner() throws Exception {
        ShopperActivity shop = editShop(2, false, "Áo Dài Lan Anh");
        shop.findViewById(R.id.btn_change_owner).performClick();
        // The owner list is found through the newest showing dialog; dialogView returns null until
        // it is up.
        RecyclerView owners = Screens.await(() -> dialogView(R.id.list_store_owner));
        // Each row reads as name, dash, role.
        assertEquals(Arrays.asList("Lan Trần - OWNER", "Minh Lê - MANAGER"), rows(owners));

        // Removing the first owner row deletes that link on the backend, leaving store 2 with user
        // 2 alone.
        ownerRow(owners, 0).findViewById(R.id.delete).performClick();
        Screens.await(() -> owners.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Minh Lê - MANAGER"), rows(owners));
        assertEquals(Arrays.asList(2), ownerIds(2));

        AlertDialog ownerDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The owner dialog's negative button opens the user search; idling the looper lets the new
        // dialog show.
        ownerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.edt_search_user)).setText("Lan");
        ListView users = search.findViewById(R.id.list_user);
        Screens.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        // Choosing the single user found and then confirming makes them an owner; the wait below
        // matches the success text so that an earlier MessageDialog is not taken.
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog done = Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && shop.getString(R.string.lb_reasign_owner_success).equals(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString())
                ? ShadowDialog.getLatestDialog() : null);
        // User 1 is added back after user 2.
        assertEquals(Arrays.asList(2, 1), ownerIds(2));
        ((android.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming reopens the owner dialog; waiting for a list other than the old one ensures
        // the rows come from the new dialog.
        RecyclerView again = Screens.await(() -> dialogView(R.id.list_store_owner) != owners ? dialogView(R.id.list_store_owner) : null);
        assertEquals(Arrays.asList("Minh Lê - MANAGER", "Lan Trần - Quản lý"), rows(again));
    }

    @Test
    public void theSaleIsSentAsANotificationToCustomers() throws Exception {
        // Admin user 1 edits store 1; sending notifies the shop's customers, and the message
        // reports how many users were reached.
        ShopperActivity shop = editShop(1, true, "Hoa Mai Boutique");
        shop.findViewById(R.id.btn_send_notification).performClick();
        Dialog sent = Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Đã gửi thông báo khuyến mãi tới 1 người dùng", shadowOf((android.app.AlertDialog) sent).getMessage().toString());
        JsonObject note = backend.get().find("notifications", "title", "Khuyến mãi: Hoa Mai Boutique");
        // The one recipient is user 2; the content is built from the sale's texts and dates as
        // asserted below.
        assertEquals(2, note.get("userId").getAsInt());
        assertEquals("Giảm 20% toàn bộ váy đầm Giảm giá 20% từ 2024-06-01 đến 2099-12-31 (Từ 2024-06-01 đến 2099-12-31)",
                note.get("content").getAsString());
    }

    @Test
    public void aShopWithoutARatingLeavesNoTextToSaveAsItsRating() throws Exception {
        // A rating of 0 counts as none: the rating field is left empty, so nothing is there to
        // save back as the rating.
        backend.get().find("stores", "id", "1").addProperty("rating", 0);
        ShopperActivity shop = editShop(1, true, "Hoa Mai Boutique");
        assertEquals("", text(shop, R.id.edt_rating));
    }

    /** The users the backend holds as this shop's owners. */
    private List<Integer> ownerIds(int storeId) {
        // Scans every storeOwners row and keeps the userId of this store's rows in collection
        // order, so assertions check order as well as membership.
        List<Integer> ids = new ArrayList<>();
        for (com.google.gson.JsonElement row : backend.get().collection("storeOwners")) {
            if (row.getAsJsonObject().get("storeId").getAsInt() == storeId) ids.add(row.getAsJsonObject().get("userId").getAsInt());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null while no dialog is up or it has been dismissed, which keeps Screens.await polling;
        // the unchecked cast leaves the view type to the caller.
        return dialog == null || !dialog.isShowing() ? null : (T) dialog.findViewById(id);
    }

    private static View ownerRow(RecyclerView list, int position) {
        // Measuring and laying the list out at a fixed 480 by 480 binds its holders; without a
        // layout findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 480);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) ownerRow(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Signs in, opens the shop manager and taps the row of this shop: ShopperActivity edits it. */
    public static ShopperActivity editShop(int userId, boolean admin, String name) throws Exception {
        // Uses open, so the intro count is 2 and no hints interfere.
        Activity manager = ShopManagerActivityTest.open(userId, admin);
        ShopManagerActivityTest.row(manager, name, R.id.foreground).performClick();
        ShopperActivity shop = (ShopperActivity) Screens.launch(shadowOf(manager).getNextStartedActivity());
        // Waiting until the name field shows the shop ensures the record has loaded before a
        // caller edits it.
        Screens.await(() -> name.equals(text(shop, R.id.edt_shop_name)));
        return shop;
    }

    /** Taps the save item and waits for the saved message. */
    public static void save(ShopperActivity shop) throws Exception {
        shadowOf(shop).clickMenuItem(R.id.action_save_store);
        // Any MessageDialog ends the wait, an error as well as a success.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DialogFragment openPicker(Activity activity) {
        // A picker has a view only once shown, so the first DialogFragment with one is the open
        // picker; null until then keeps await polling.
        for (Fragment f : ((ShopperActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) return (DialogFragment) f;
        }
        return null;
    }

    /** Opens a picker by its row and chooses the option with this name. */
    static void pick(Activity activity, int rowId, String option) throws Exception {
        activity.findViewById(rowId).performClick();
        DialogFragment picker = Screens.await(() -> openPicker(activity));
        ListView list = picker.getView().findViewById(R.id.option_list);
        // Every row whose label matches is clicked, not just the first; an option not found clicks
        // nothing and Done still runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (option.equals(((TextView) row.findViewById(R.id.tv_sort_option)).getText().toString())) {
                row.performClick();
            }
        }
        picker.getView().findViewById(R.id.btn_done).performClick();
        // Returns once the picker has closed, so the next step sees the chosen value.
        Screens.await(() -> picker.getView() == null || !picker.isAdded());
    }
}
