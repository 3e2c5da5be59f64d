/*
 * Shows best-selling products by category and subcategory, with a bottom tab bar and badges for
 * cart, notifications, messages and vouchers. On creation the category list cached in SharedPrefs
 * is filtered to main categories and fed to the category spinner. Selecting a category requests
 * its subcategories and best sellers, which fill the subcategory spinner, and selecting a
 * subcategory builds the ViewPager of products. productModel, pagerAdapter and pendingTabPosition
 * are shared by these callbacks, so setupPager and onBestSaleProductClick depend on a loaded
 * response. The chat receiver is registered only between onResume and onPause.
 */
package com.ss.fashion.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.MyAccountActivity;
import com.valtatec.R;
import com.valtatec.ShoppingCartActivity;
import com.google.gson.Gson;
import com.ss.fashion.adapter.BestSaleAdapter;
import com.ss.fashion.adapter.BestSaleFragmentPagerAdapter;
import com.ss.fashion.adapter.SpinnerArrayAdapter;
import com.ss.fashion.model.BestSaleProductModel;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.response.store.CatListResponse;
import com.ss.fashion.model.voucher.VoucherListResponse;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BestSaleProductsActivity extends BaseActivity implements View.OnClickListener,BestSaleAdapter.OnBestSaleProductClickListener {

    private Spinner categorySpinner;
    private Spinner subcategorySpinner;

    private ViewPager viewPager;

    private BestSaleFragmentPagerAdapter pagerAdapter;

    /**
     * Main categories in the same order as the names in the category spinner, so a spinner
     * position indexes this list directly.
     */
    private ArrayList<CatListResponse.Contents> categories = new ArrayList<>();
    /**
     * Last response from loadSubcategories; its contents list is indexed by the subcategory
     * spinner position.
     */
    private BestSaleProductModel productModel;
    /**
     * Network and spinner callbacks reach the activity through this reference and return early in
     * the request callbacks once it has been cleared.
     */
    private WeakReference<BestSaleProductsActivity> activityRef;

    private LinearLayout homeTab;
    private LinearLayout productTab;
    private LinearLayout accountTab;
    private LinearLayout saleTab;
    private LinearLayout searchTab;

    private TextView voucherCountView;

    private ImageView homeIcon;
    private ImageView productIcon;
    private ImageView accountIcon;
    private ImageView saleIcon;
    private ImageView searchIcon;

    private TextView homeLabel;
    private TextView productLabel;
    private TextView accountLabel;
    private TextView saleLabel;
    private TextView searchLabel;
    /**
     * Product index to open once the pager is rebuilt for another subcategory.
     * onBestSaleProductClick sets it, and setupPager applies it and resets it to 0; a value of 0
     * schedules nothing.
     */
    private int pendingTabPosition;

    private WeakReference<TextView> notificationCountRef;
    /**
     * Refreshes the message badge whenever a local "chat-event" broadcast arrives while the
     * receiver is registered.
     */
    private BroadcastReceiver chatEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessageCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_sale_products);

        // Set before setupCategories because the spinner listener and the request callbacks read
        // it.
        activityRef = new WeakReference<>(this);
        setupCategories();
    }

    /**
     * Wires the bottom tab bar, marks the best seller tab red and the others black, and shows the
     * cached voucher count before refreshing it from the server.
     */
    private void bindViews() {
        homeTab = (LinearLayout) findViewById(R.id.ll_home);
        productTab = (LinearLayout) findViewById(R.id.ll_product);
        saleTab = (LinearLayout) findViewById(R.id.ll_SaleTab);
        searchTab = (LinearLayout) findViewById(R.id.ll_SeachTab);
        accountTab = (LinearLayout) findViewById(R.id.ll_account);

        homeTab.setOnClickListener(this);
        saleTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);

        // Voucher count
        voucherCountView = (TextView) findViewById(R.id.vouchercount);
        voucherCountView.setVisibility(View.GONE);

        homeIcon = (ImageView) findViewById(R.id.btn_home);
        productIcon = (ImageView) findViewById(R.id.btn_product);
        accountIcon = (ImageView) findViewById(R.id.btn_account);
        saleIcon = (ImageView) findViewById(R.id.btn_SaleTab);
        searchIcon = (ImageView) findViewById(R.id.btn_SearchTab);

        homeIcon.setImageResource(R.drawable.icon_store);
        productIcon.setImageResource(R.drawable.ic_best_seller_red);

        accountIcon.setImageResource(R.drawable.ic_outline_account_black_24px);
        saleIcon.setImageResource(R.drawable.ic_hot_sale);
        searchIcon.setImageResource(R.drawable.icon_search_black);

        homeLabel = (TextView) findViewById(R.id.tv_home);
        productLabel = (TextView) findViewById(R.id.tv_product);
        accountLabel = (TextView) findViewById(R.id.tv_account);
        saleLabel = (TextView) findViewById(R.id.tv_SaleTab);
        searchLabel = (TextView) findViewById(R.id.tv_SearchTab);

        homeLabel.setTextColor(Color.BLACK);
        productLabel.setTextColor(Color.RED);

        saleLabel.setTextColor(Color.BLACK);
        searchLabel.setTextColor(Color.BLACK);
        accountLabel.setTextColor(Color.BLACK);

        // The cached count gives an immediate badge; loadVoucherCount later overwrites it with the
        // server value.
        if (SharedPrefs.getInt("VOUCHERCount", 0) > 0) {
            findViewById(R.id.vouchercount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.vouchercount))
                    .setText("" + SharedPrefs.getInt("VOUCHERCount", 0));
        } else {
            findViewById(R.id.vouchercount).setVisibility(View.GONE);
        }
        loadVoucherCount();
    }
    private void setupCategories() {

        // Views are bound first, because the voucher request started there writes to
        // voucherCountView.
        bindViews();

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Categories come from JSON cached in SharedPrefs under "catResponse", not from a network
        // call.
        CatListResponse catListResponse = new Gson().fromJson(SharedPrefs.getStringOrDefault("catResponse"), CatListResponse.class);

        List<String> catNames = new ArrayList<>();
        for(CatListResponse.Contents content : catListResponse.getContents()){
            // Only entries of type "MAIN_CAT" are kept. For example, contents [A main, B sub, C
            // main] give categories [A, C] and names ["A", "C"], so spinner position 1 selects C.
            if("MAIN_CAT".equals(content.getCategoryType())){
                categories.add(content);
                catNames.add(content.getCategoryName());
            }
        }

        categorySpinner = (Spinner) findViewById(R.id.sp_category);
        subcategorySpinner = (Spinner) findViewById(R.id.sp_subcategory);

        SpinnerArrayAdapter categoriesSpinnerAdapter = new SpinnerArrayAdapter(this, catNames, categorySpinner);
        categoriesSpinnerAdapter.setTextColor(R.color.sp_text);
        categoriesSpinnerAdapter.setDropDownTextColor(R.color.sp_drop_text);
        categoriesSpinnerAdapter.setUnderlineColor(R.color.sp_under_line);
        categoriesSpinnerAdapter.setIconResource(R.drawable.ic_sp_arrow_down);
        categorySpinner.setAdapter(categoriesSpinnerAdapter);

        // The spinner also reports its initial item through this listener, so the first category's
        // subcategories load without user input.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activityRef.get().loadSubcategories(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.fl_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BestSaleProductsActivity.this, ShoppingCartActivity.class));
            }
        });
        // Notification icon
        findViewById(R.id.notification_icon).setOnClickListener(this);
        // Message icon
        findViewById(R.id.message_icon).setOnClickListener(this);
        // TextView notification count
        notificationCountRef = new WeakReference<>((TextView) findViewById(R.id.txtCount));

        // The message badge is loaded here and again on every onResume.
        loadMessageCount();
    }

    /**
     * Counts of zero or below are stored back as 0 and hide the badge; positive counts are shown
     * as text. The null checks skip the update if the badge view has been released.
     */
    private void updateNotificationBadge() {
        int notificationCount = SharedPrefs.getInt("NOTIFICATION_COUNT", 0);
        if (notificationCount <= 0) {
            SharedPrefs.putInt("NOTIFICATION_COUNT", 0);
            if (notificationCountRef.get() != null) {
                notificationCountRef.get().setVisibility(View.GONE);
            }
        } else {
            if (notificationCountRef.get() != null) {
                notificationCountRef.get().setVisibility(View.VISIBLE);
                notificationCountRef.get().setText(String.valueOf(notificationCount));
            }
        }
    }

    /**
     * Requests the unread message count for the stored user id, which is the only argument
     * formatted into the URL template.
     */
    private void loadMessageCount() {
        int userId = SharedPrefs.getIntOrDefault("userid");
        GsonRequest<CommonModel> request = new GsonRequest<>(
                String.format(
                        NetworkConfig.getPrefixedString(278),
                        userId
                ),
                CommonModel.class, new Response.Listener<CommonModel>() {
            @Override
            public void onResponse(CommonModel response) {
                if (activityRef.get() == null) {
                    return;
                }
                // The count arrives as a Double; intValue drops any fraction, so 3.0 is shown as
                // "3".
                Double result = (Double) response.getContents();
                WeakReference<TextView> textViewRef = new WeakReference<TextView>((TextView)
                        activityRef.get().findViewById(R.id.txtCountMessage));
                if (textViewRef.get() == null) {
                    return;
                }
                // A missing or zero count hides the message badge.
                if (result == null || result == 0) {
                    textViewRef.get().setVisibility(View.GONE);
                } else {
                    textViewRef.get().setVisibility(View.VISIBLE);
                    textViewRef.get().setText(String.valueOf(result.intValue()));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError requestError) {
                // Failures are only logged, and the badge keeps whatever it showed before.
                Logger.debug(requestError.getLocalizedMessage());
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * Requests vouchers with the arguments 0 and 100. A non-empty list shows the total and caches
     * it under "VOUCHERCount". An empty or missing list hides the badge and caches 0. An error
     * hides the badge but keeps the cached value.
     */
    public void loadVoucherCount() {
        String url = String.format(NetworkConfig.getPrefixedString(307), 0, 100);
        GsonRequest<VoucherListResponse> request = new GsonRequest<>(url,
                VoucherListResponse.class,
                new Response.Listener<VoucherListResponse>() {
                    @Override
                    public void onResponse(VoucherListResponse response) {
                        if (response != null && response.getContents() != null
                                && response.getContents().size() > 0) {
                            // The badge shows the total reported by the server rather than the
                            // number of items in this response.
                            voucherCountView.setText(""+response.getTotalItem());
                            voucherCountView.setVisibility(View.VISIBLE);
                            SharedPrefs.putInt("VOUCHERCount", response.getTotalItem());
                        } else {
                            voucherCountView.setVisibility(View.GONE);
                            SharedPrefs.putInt("VOUCHERCount", 0);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError==>", error.getMessage() + "");
                        voucherCountView.setVisibility(View.GONE);
                    }
                });
        RequestManager.getInstance().add(request);
    }

    @Override
    public void onLocationUpdated(double lat, double lon) {

    }

    /**
     * Loads the subcategories and their best sellers for categories.get(position). The URL takes
     * the category id, the user id, 0 and 35. The response is kept in productModel for setupPager
     * and onBestSaleProductClick.
     */
    public void loadSubcategories(int position) {
        // Progress stays visible until the response or error callback hides it.
        showProgress();
        int userId = SharedPrefs.getIntOrDefault("userid");

        // The position indexes categories, which was built in step with the spinner names, so
        // every spinner position is valid here.
        GsonRequest<BestSaleProductModel> request = new GsonRequest<>(String.format(
                NetworkConfig.getPrefixedString(287),
                categories.get(position).getId(),
                userId,
                0,
                35
        ), BestSaleProductModel.class, new Response.Listener<BestSaleProductModel>() {
            @Override
            public void onResponse(BestSaleProductModel response) {
                if (activityRef.get() == null) {
                    return;
                }
                activityRef.get().hideProgress();
                // Stored before the subcategory adapter is attached, because its selection
                // callback calls setupPager, which reads productModel.
                activityRef.get().productModel = response;

                SpinnerArrayAdapter subCategoriesSpinnerAdapter = new SpinnerArrayAdapter(activityRef.get(), response.getAllCatNames(), activityRef.get().subcategorySpinner);
                subCategoriesSpinnerAdapter.setTextColor(R.color.sp_text);
                subCategoriesSpinnerAdapter.setDropDownTextColor(R.color.sp_drop_text);
                subCategoriesSpinnerAdapter.setUnderlineColor(R.color.sp_under_line);
                subCategoriesSpinnerAdapter.setIconResource(R.drawable.ic_sp_arrow_down);
                // Installing a new adapter makes the subcategory spinner report a selection again,
                // so the pager is rebuilt for the new category.
                activityRef.get().subcategorySpinner.setAdapter(subCategoriesSpinnerAdapter);

                activityRef.get().subcategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        activityRef.get().setupPager(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                }
                Logger.error(error);
            }
        });

        RequestManager.getInstance().add(request);
    }

    /**
     * First looks for the product, by product id, in the current pager and scrolls smoothly to it.
     * Otherwise it searches every subcategory in productModel. On the first match it selects that
     * subcategory and stores the product's index in pendingTabPosition, which setupPager applies
     * once the new pager exists. If nothing matches, it only hides the progress.
     */
    @Override
    public void onBestSaleProductClick(BestSaleProductModel.BestSaleProduct product) {
        showProgress();
        List<BestSaleProductModel.BestSaleProduct> productList = pagerAdapter.getProducts();
        for (int i = 0; i < productList.size(); ++i) {
            if (product.getProductId() == productList.get(i).getProductId()) {
                viewPager.setCurrentItem(i, true);
                hideProgress();
                return;
            }
        }

        // Not on the current pager: select the subcategory containing it and remember its page
        for (int i = 0; i < productModel.getContents().size(); ++i) {
            for (int j = 0; j < productModel.getContents().get(i).getBestProductList().size(); ++j) {
                if (product.getProductId() == productModel.getContents().get(i).getBestProductList().get(j).getProductId()) {
                    // Example: a match at subcategory 2, index 4 moves the spinner to 2. The
                    // selection callback then calls setupPager(2), which posts setCurrentItem(4).
                    subcategorySpinner.setSelection(i);
                    pendingTabPosition = j;
                    hideProgress();
                    return;
                }
            }
        }
        hideProgress();
    }

    /**
     * Builds the product pager for the subcategory at subcategoryIndex.
     */
    public void setupPager(int subcategoryIndex) {
        // Each call replaces the adapter and the previous pages with it; productModel must already
        // hold a response.
        pagerAdapter = new BestSaleFragmentPagerAdapter(activityRef.get().getSupportFragmentManager(), productModel, activityRef.get(), subcategoryIndex);
        viewPager.setAdapter(pagerAdapter);

        if (pendingTabPosition != 0) {
            // The page change is posted to run after the current call has returned, rather than
            // right after setAdapter.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(pendingTabPosition);
                    pendingTabPosition = 0;
                }
            });

        }
    }

    /**
     * The sale, search, home and account tabs open their screen and finish this one, so it is
     * replaced rather than stacked. The notification and message icons open on top and keep this
     * screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_SaleTab:
                startActivity(new Intent(BestSaleProductsActivity.this, HotSaleActivity.class));
                finish();
                break;
            case R.id.ll_SeachTab:
                intent = new Intent(BestSaleProductsActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.notification_icon:
                intent = new Intent(BestSaleProductsActivity.this, NotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.message_icon:
                intent = new Intent(BestSaleProductsActivity.this, ChatManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_home:
                startActivity(new Intent(BestSaleProductsActivity.this, HomeActivity.class));
                finish();
                break;
            case R.id.ll_account:
                intent = new Intent(BestSaleProductsActivity.this, MyAccountActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_sign_in:
                intent = new Intent(BestSaleProductsActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cart badge is read again on every resume, so changes made in the cart screen show on
        // return.
        int cartCount = SharedPrefs.getInt("cartCount", 0);
        if (cartCount > 0) {
            findViewById(R.id.cartCount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.cartCount)).setText(""
                    + SharedPrefs.getInt("cartCount", 0));
        } else {
            findViewById(R.id.cartCount).setVisibility(View.GONE);
        }

        updateNotificationBadge();
        loadMessageCount();

        // Registered here and unregistered in onPause, so chat events update the badge only while
        // the screen is in the foreground. The two calls must stay paired.
        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, new IntentFilter("chat-event"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(chatEventReceiver);
    }
}
