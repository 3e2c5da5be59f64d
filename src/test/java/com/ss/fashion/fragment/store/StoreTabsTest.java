/*
 * Tests the tabs of a shop opened for editing through ShopperActivityTest.editShop: business info,
 * products, tags, statistics and rating. tab moves the pager and polls the fragment manager for
 * the page's fragment once its view exists. Some changes are checked only after
 * ShopperActivityTest.save, and others straight in the backend collections after each tab's own
 * request. The other helpers find a tree row's check box by its label and delete a tag chip
 * through its popup.
 */
package com.ss.fashion.fragment.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ss.fashion.activity.ScanQRCodeActivity;
import com.ss.fashion.activity.ShopperActivity;
import com.ss.fashion.activity.ShopperActivityTest;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.valtatec.R;
import com.valtatec.helper.ItemTouchAdapter;
import com.valtatec.helper.ItemTouchViewHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J42–J46: the tabs of a shop opened for editing from the shop manager. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {

    /**
     * Each test edits its own copy of the stores, products and tags.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void businessInfoSelectionIsSavedWithTheShop() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        // Page 1 is the business info tree. Its rows are built after an answer arrives, so the box
        // is awaited.
        View page = tab(shop, 1, BusinessInfoFragment.class).getView();
        View box = Screens.await(() -> nodeBox(page, "Giày dép và phụ kiện"));
        box.performClick();
        // The selection is stored only when the whole shop is saved, not on the click.
        ShopperActivityTest.save(shop);

        // The shop edited as "Phong Cách Nam" is store 3. Its detail holds category 2, whose first
        // sub-category now lists options "6, 7".
        JsonObject detail = backend.get().find("storeDetails", "storeId", "3");
        JsonObject category = detail.getAsJsonArray("contents").get(0).getAsJsonObject();
        assertEquals(2, category.get("catId").getAsInt());
        JsonObject shoes = category.getAsJsonArray("subCategories").get(0).getAsJsonObject();
        assertEquals("6, 7", shoes.getAsJsonArray("businessInfo").get(0).getAsJsonObject().get("selectedOptions").getAsString());
    }

    @Test
    public void addsAProductThroughShopProductActivity() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        ProductListFragment products = tab(shop, 2, ProductListFragment.class);
        RecyclerView list = products.getView().findViewById(R.id.rv_all_product);
        // The shop starts with two products, so a third row shows the new one was loaded.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        products.getView().findViewById(R.id.add_product).performClick();
        // Adding opens the product form for a result, started from the shop activity that hosts
        // the tab.
        Intent started = shadowOf(shop).getNextStartedActivityForResult().intent;
        Activity form = Screens.launch(started);
        ((EditText) form.findViewById(R.id.edt_product_name)).setText("Áo khoác gió");
        ((EditText) form.findViewById(R.id.edt_product_price)).setText("350000");
        form.findViewById(R.id.btn_save_product).performClick();

        // The form finishes only after the save answer, so the wait comes before checking the
        // result code.
        Screens.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject saved = backend.get().find("products", "productName", "Áo khoác gió");
        assertEquals(3, saved.get("storeId").getAsInt());
        assertEquals(350000, saved.get("price").getAsInt());
        // Handing the result back makes the tab reload its list, which brings the count from 2 to
        // 3.
        shadowOf(shop).receiveResult(started, Activity.RESULT_OK, null);
        Screens.await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aProductOnSaleWithoutAPercentShowsItsPrice() throws Exception {
        // On sale but with no percent set, the row must show the plain price instead of a
        // discount.
        backend.get().find("products", "id", "5").addProperty("isSale", 1);
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        RecyclerView list = tab(shop, 2, ProductListFragment.class).getView().findViewById(R.id.rv_all_product);
        Screens.await(() -> list.getChildCount() == 2);
        TextView price = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_product_price);
        // The price appears with comma thousands separators and a "đ" suffix.
        assertEquals("280,000 đ", price.getText().toString());
    }

    @Test
    public void aPhotoTappedAwayTwiceQuicklyIsRemovedOnce() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        RecyclerView list = tab(shop, 2, ProductListFragment.class).getView().findViewById(R.id.rv_all_product);
        Screens.await(() -> list.getChildCount() == 2);
        // Opening a product starts the edit form with that product's photos.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view_product_store).performClick();
        Activity form = Screens.launch(shadowOf(shop).getNextStartedActivityForResult().intent);
        RecyclerView photos = form.findViewById(R.id.rv_product_images);
        // Row 1 is the second photo. The product starts with two.
        View remove = Screens.await(() -> photos.findViewHolderForAdapterPosition(1)).itemView.findViewById(R.id.iv_remove);
        remove.performClick();
        // The second quick tap must not remove another photo, so one is left.
        remove.performClick();
        Screens.await(() -> photos.getChildCount() == 1);
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedNewProductNoteLeavesTheSavedOneShown() throws Exception {
        // Store 1 is opened as its owner, so its saved note is shown.
        ShopperActivity shop = ShopperActivityTest.editShop(1, true, "Hoa Mai Boutique");
        View page = tab(shop, 2, ProductListFragment.class).getView();
        // the shop is gone from the server meanwhile, which refuses the note
        backend.get().collection("stores").remove(backend.get().find("stores", "id", "1"));
        page.findViewById(R.id.tv_add_product_info).performClick();
        ((EditText) page.findViewById(R.id.edt_new_product_info)).setText("Hàng thu đông về thứ hai");
        page.findViewById(R.id.btn_submit).performClick();
        // After the refusal the input box closes and the earlier saved note text stays.
        Screens.await(() -> page.findViewById(R.id.ll_new_product_info_container).getVisibility() == View.GONE);
        assertEquals("Bộ sưu tập hè vừa về.", ((TextView) page.findViewById(R.id.tv_added_product_info)).getText().toString());
    }

    @Test
    public void addsATagAndDeletesItOnLongPress() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        // Page 3 holds the tags. Adding one stores a row under store 3 and adds a chip.
        View page = tab(shop, 3, StoreTagFragment.class).getView();
        ((EditText) page.findViewById(R.id.edt_tag_input)).setText("Áo sơ mi");
        page.findViewById(R.id.iv_add_tag).performClick();

        ViewGroup tags = page.findViewById(R.id.ll_tags);
        Screens.await(() -> tags.getChildCount() == 1);
        assertEquals("Áo sơ mi", backend.get().find("storeTags", "storeId", "3").get("tag").getAsString());
        // A long press opens a popup. Clicking its content view deletes the tag.
        tags.getChildAt(0).performLongClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Screens.await(() -> tags.getChildCount() == 0);
        assertEquals(null, backend.get().find("storeTags", "storeId", "3"));
    }

    @Test
    public void aTagTwiceInTheListIsDeletedWithoutACrashAndARefusedDeleteKeepsItsTag() throws Exception {
        // Three tags for store 3, two sharing the text "Áo sơ mi".
        for (String[] tag : new String[][]{{"10", "Áo sơ mi"}, {"11", "Áo sơ mi"}, {"12", "Giày da"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Integer.parseInt(tag[0]));
            row.addProperty("storeId", 3);
            row.addProperty("tag", tag[1]);
            backend.get().collection("storeTags").add(row);
        }
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        ViewGroup tags = tab(shop, 3, StoreTagFragment.class).getView().findViewById(R.id.ll_tags);
        // Each stored tag gets its own chip, three in all.
        Screens.await(() -> tags.getChildCount() == 3);

        View twice = deleteTag(tags.getChildAt(0));
        // The wait needs the chip detached and no "Áo sơ mi" row stored. Both rows sharing the
        // text are gone.
        Screens.await(() -> twice.getParent() == null && backend.get().find("storeTags", "tag", "Áo sơ mi") == null);
        // lets the second delete's answer arrive too
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // the server no longer holds this tag, so it refuses the delete
        backend.get().collection("storeTags").remove(backend.get().find("storeTags", "tag", "Giày da"));
        // Only the tapped chip left. The other "Áo sơ mi" chip stays, so index 1 is now the "Giày
        // da" chip.
        View refused = deleteTag(tags.getChildAt(1));
        Screens.await(() -> "Không thể xoá thẻ".equals(ShadowToast.getTextOfLatestToast()));
        // The refused tag keeps its chip in the layout.
        assertEquals(tags, refused.getParent());
    }

    @Test
    public void statisticsShowTheShopsCountsAndOpenTheScanner() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(1, true, "Hoa Mai Boutique");
        View page = tab(shop, 4, StoreSummaryFragment.class).getView();
        // Store 1's likes read "12/1".
        assertEquals("12/1", ((TextView) page.findViewById(R.id.tv_total_likes)).getText().toString());
        // orders 1 (a pending and an in-progress line of this shop) and 2 (a closed one)
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_total_order)).getText().toString());
        // One order line each in pending, in progress and closed.
        for (int id : new int[]{R.id.tv_pending_order, R.id.tv_inprogress_order, R.id.tv_closed_order}) {
            assertEquals("1", ((TextView) page.findViewById(id)).getText().toString());
        }

        // The scanner opens with store 1's id.
        page.findViewById(R.id.tv_view_scan_qrcode).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ScanQRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("storeId", 0));
    }

    @Test
    public void anAdminRatesTheShopAndTheRatingsComeBackIntoTheBars() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(1, true, "Hoa Mai Boutique");
        // Page 5 holds the rating bars for the four criteria.
        View page = tab(shop, 5, StoreRatingFragment.class).getView();
        ((RatingBar) page.findViewById(R.id.rb_product)).setRating(5);
        ((RatingBar) page.findViewById(R.id.rb_price)).setRating(4);
        ((RatingBar) page.findViewById(R.id.rb_infras)).setRating(3);
        ((RatingBar) page.findViewById(R.id.rb_attitude)).setRating(4);
        page.findViewById(R.id.btn_submit).performClick();
        // The ratings 5, 4, 3 and 4 sum to 16, giving the average 4.0 shown after the save.
        Screens.await(() -> ((TextView) page.findViewById(R.id.tv_rating)).getText().toString().equals("Đánh giá: 4.0"));
        // Each criterion is stored on the store row. Attitude keeps its own 4.0.
        assertEquals(4.0, backend.get().find("stores", "id", "1").get("sellingAttitudeRating").getAsDouble(), 0);

        // A fresh edit screen loads the stored ratings back into the bars.
        ShopperActivity again = ShopperActivityTest.editShop(1, true, "Hoa Mai Boutique");
        View bars = tab(again, 5, StoreRatingFragment.class).getView();
        assertEquals(3f, ((RatingBar) bars.findViewById(R.id.rb_infras)).getRating(), 0);
        assertEquals(4f, ((RatingBar) bars.findViewById(R.id.rb_attitude)).getRating(), 0);
    }

    @Test
    public void theProductOrderAfterADragIsKeptBySavingTheShop() throws Exception {
        ShopperActivity shop = ShopperActivityTest.editShop(2, false, "Phong Cách Nam");
        ProductListFragment products = tab(shop, 2, ProductListFragment.class);
        RecyclerView list = products.getView().findViewById(R.id.rv_all_product);
        Screens.await(() -> list.getChildCount() == 2);

        // a drag of the first product onto the second, as the touch helper reports it
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // The long press starts the drag mode the touch helper would enter.
        dragged.itemView.findViewById(R.id.card_view_product_store).performLongClick();
        ((ItemTouchAdapter) list.getAdapter()).onItemMove(0, 1);
        ((ItemTouchViewHolder) dragged).onStartClose();
        // The new order is stored only when the shop is saved.
        ShopperActivityTest.save(shop);

        // Positions count from 1. Product 6 moved to the front and 5 to second place.
        assertEquals(1, backend.get().find("products", "id", "6").get("position").getAsInt());
        assertEquals(2, backend.get().find("products", "id", "5").get("position").getAsInt());
    }

    /** Long-presses a tag and taps the delete button of its popup. */
    private static View deleteTag(View tag) {
        // The popup shown last belongs to this long press, so its content view is the delete
        // button.
        tag.performLongClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        return tag;
    }

    /** Shows the tab at this position and returns its fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(ShopperActivity shop, int position, Class<T> type) throws Exception {
        ((ViewPager) shop.findViewById(R.id.shopper_viewpager)).setCurrentItem(position);
        // Moving the pager creates its page later. Polling until a fragment of the type has a view
        // avoids a null getView.
        return Screens.await(() -> {
            for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
                // isInstance checks the cast before the fragment is returned.
                if (type.isInstance(f) && f.getView() != null) return (T) f;
            }
            return null;
        });
    }

    /** The check box of the tree row with this label. */
    private static View nodeBox(View view, String label) {
        // findViewById searches the whole subtree. At an outer group this tests the first row
        // inside it.
        if (view instanceof ViewGroup) {
            View value = view.findViewById(R.id.node_value);
            View box = view.findViewById(R.id.node_selector);
            if (value instanceof TextView && box != null && label.equals(((TextView) value).getText().toString())) {
                return box;
            }
            // When that first label differs, the search goes down into each child in order until a
            // group's first row matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = nodeBox(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        // Leaves and subtrees with no matching row return null, so await keeps polling.
        return null;
    }
}
