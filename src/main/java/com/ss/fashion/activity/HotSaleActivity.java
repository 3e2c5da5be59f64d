/*
 * Lists hot-sale products and draws a bottom tab bar that links to the app's other main screens.
 * When the launching intent carries a JSON list under "ListHotSale", that list is shown once and
 * paging is off. Otherwise pages are fetched from the server, the first in onCreate and later ones
 * whenever the list is scrolled to its end. Each response goes through showContents, which appends
 * rows or, on an empty page, stops further loads. initViews shows the voucher count cached in
 * SharedPrefs under "VOUCHERCount" at once, then refreshes it from the server, which writes the
 * new count back.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.MyAccountActivity;
import com.valtatec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.adapter.HotSaleAdapter;
import com.ss.fashion.model.HotSaleModel;
import com.ss.fashion.model.searchmodel.AdvancedSearchPostModel;
import com.ss.fashion.model.voucher.VoucherListResponse;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.custom.FabyListView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

public class HotSaleActivity extends BaseActivity implements View.OnClickListener {

    private FabyListView listView;
    private HotSaleAdapter adapter;
    /**
     * Zero-based page index for server paging; it is bumped after every successful response, empty
     * or not.
     */
    private int page = 0;

    /**
     * Lets the network callbacks check whether the activity still exists before they touch it.
     */
    private WeakReference<HotSaleActivity> activityRef;

    private LinearLayout homeTab, productTab, accountTab, saleTab,searchTab;
    private ImageView homeIcon, productIcon, accountIcon, saleIcon,searchIcon;
    private TextView homeLabel, productLabel, accountLabel, saleLabel,searchLabel;

    private TextView voucherCountView;


    /**
     * A null or empty list is taken as the end of the data and turns off load-more; otherwise the
     * first list creates the adapter and layout manager, and later lists are appended.
     */
    private void showContents(List<HotSaleModel.HotSaleContent> contents) {
        if (contents != null && contents.size() > 0) {
            if (adapter != null)
                adapter.addItems(contents);
            else {
                adapter = new HotSaleAdapter(HotSaleActivity.this, contents);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                listView.setLayoutManager(layoutManager);
                listView.setAdapter(adapter);
            }
        } else {
            listView.setShouldLoadMore(false);
        }
    }

    /**
     * Must run after setContentView, because it looks up the tab bar views in the current layout.
     */
    private void initViews() {
        homeTab = (LinearLayout) findViewById(R.id.ll_home);
        productTab = (LinearLayout) findViewById(R.id.ll_product);
        saleTab = (LinearLayout) findViewById(R.id.ll_SaleTab);
        searchTab = (LinearLayout) findViewById(R.id.ll_SeachTab);
        accountTab = (LinearLayout) findViewById(R.id.ll_account);

        homeTab.setOnClickListener(this);
        productTab.setOnClickListener(this);
        searchTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);


        voucherCountView = (TextView) findViewById(R.id.vouchercount);
        voucherCountView.setVisibility(View.GONE);

        homeIcon = (ImageView) findViewById(R.id.btn_home);
        productIcon = (ImageView) findViewById(R.id.btn_product);
        accountIcon = (ImageView) findViewById(R.id.btn_account);
        saleIcon = (ImageView) findViewById(R.id.btn_SaleTab);
        searchIcon=(ImageView)findViewById(R.id.btn_SearchTab);

        // Sale is drawn as the active tab, with its own icon and a red label while the other
        // labels are black.
        homeIcon.setImageResource(R.drawable.icon_store);
        productIcon.setImageResource(R.drawable.ic_best_seller_black);
        accountIcon.setImageResource(R.drawable.ic_outline_account_black_24px);
        saleIcon.setImageResource(R.drawable.ic_hot_sale);
        searchIcon.setImageResource(R.drawable.icon_search_black);


        homeLabel = (TextView) findViewById(R.id.tv_home);
        productLabel = (TextView) findViewById(R.id.tv_product);
        accountLabel = (TextView) findViewById(R.id.tv_account);
        saleLabel = (TextView) findViewById(R.id.tv_SaleTab);
        searchLabel=(TextView)findViewById(R.id.tv_SearchTab);


        homeLabel.setTextColor(Color.BLACK);
        productLabel.setTextColor(Color.BLACK);
        saleLabel.setTextColor(Color.RED);
        searchLabel.setTextColor(Color.BLACK);
        accountLabel.setTextColor(Color.BLACK);


        // Shows the cached count at once; loadVoucherCount below may replace it when its response
        // arrives.
        if (SharedPrefs.getInt("VOUCHERCount", 0) > 0) {
            findViewById(R.id.vouchercount).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.vouchercount)).setText(SharedPrefs.getInt("VOUCHERCount", 0) + "");
        } else
            findViewById(R.id.vouchercount).setVisibility(View.GONE);

        loadVoucherCount();

    }

    private void loadProducts() {
        // Progress is shown only for the first page; later pages rely on the list's loading state.
        listView.setLoading(true);
        if (page == 0) showProgress();
        // Formats the endpoint with "0", the offset page * DEFAULT_SIZE and DEFAULT_SIZE; on page
        // 3 the offset is 3 * DEFAULT_SIZE.
        String url = String.format(NetworkConfig.getPrefixedString(229),
                "0",
                (page * AdvancedSearchPostModel.DEFAULT_SIZE) + "",
                AdvancedSearchPostModel.DEFAULT_SIZE + "");
        GsonRequest<HotSaleModel> request = new GsonRequest<>(url, HotSaleModel.class,
                new Response.Listener<HotSaleModel>() {
                    @Override
                    public void onResponse(HotSaleModel hotSaleModel) {
                        if (activityRef.get() != null) {
                            activityRef.get().hideProgress();
                            activityRef.get().showContents(hotSaleModel.getContents());
                            activityRef.get().page++;
                            activityRef.get().listView.setLoading(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(error);
                if (activityRef.get() != null) {
                    activityRef.get().hideProgress();
                    activityRef.get().listView.setLoading(false);
                }
            }
        });
        RequestManager.getInstance().add(request);
    }

    /**
     * Asks for vouchers from offset 0 with size 100 and uses the response's total item count, not
     * the number of rows returned, as the badge value.
     */
    public void loadVoucherCount() {

        String url = String.format(NetworkConfig.getPrefixedString(307), 0, 100);
        GsonRequest<VoucherListResponse> request = new GsonRequest<VoucherListResponse>(url, VoucherListResponse.class,
                new Response.Listener<VoucherListResponse>() {
                    @Override
                    public void onResponse(VoucherListResponse listResponse) {
                        // With rows present, the total is shown and cached; with no rows or null
                        // contents, the badge hides and the cache is reset to 0.
                        if (listResponse != null && listResponse.getContents() != null && listResponse.getContents().size() > 0) {

                            voucherCountView.setText(listResponse.getTotalItem() + "");
                            voucherCountView.setVisibility(View.VISIBLE);
                            SharedPrefs.putInt("VOUCHERCount", listResponse.getTotalItem());

                        } else {
                            voucherCountView.setVisibility(View.GONE);
                            SharedPrefs.putInt("VOUCHERCount", 0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the badge hides, but the cached count stays as it was.
                Log.e("VolleyError==>", volleyError.getMessage() + "");
                voucherCountView.setVisibility(View.GONE);
            }
        });
        RequestManager.getInstance().add(request);
    }


    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    /**
     * Account, home and product replace this screen by finishing it; search opens on top, so Back
     * returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.ll_account: {
                Intent intent = new Intent(HotSaleActivity.this, MyAccountActivity.class);
                startActivity(intent);
                finish();

            }
            break;
            case R.id.ll_home: {
                Intent intent = new Intent(HotSaleActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();

            }
            break;
            case R.id.ll_product: {
                Intent intent = new Intent(HotSaleActivity.this, BestSaleProductsActivity.class);
                startActivity(intent);
                finish();
            }
            break;

            case R.id.ll_SeachTab: {
                Intent intent = new Intent(HotSaleActivity.this, SearchActivity.class);
                startActivity(intent);
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_sale_product);
        activityRef = new WeakReference<>(this);
        listView = (FabyListView) findViewById(R.id.rv_hot_sale_product);
        setToolbarTitle(getString(R.string.hot_sale));

        Intent intent = getIntent();
        String listHotSales = intent.getStringExtra("ListHotSale");
        // A blank or absent extra selects server paging; anything else is parsed as a JSON array
        // of hot-sale entries.
        if (StringUtils.isBlank(listHotSales)) {

            listView.setShouldLoadMore(true);
            listView.setOnScrollEndListener(new FabyListView.ScrollEndListener() {
                @Override
                public void onScrollEnd() {
                    loadProducts();
                }
            });
            loadProducts();

        } else {
            Type listType = new TypeToken<List<HotSaleModel.HotSaleContent>>() {
            }.getType();
            Gson gson = new Gson();
            // Gson builds the list from the extra; a JSON null yields a null list, which
            // showContents treats as empty.
            List<HotSaleModel.HotSaleContent> productList = gson.fromJson(
                    listHotSales, listType);

            showContents(productList);

            // Needed even after a non-empty list, because showContents only turns load-more off
            // for empty input.
            listView.setShouldLoadMore(false);

        }

        // Runs after the list is set up, so the tab bar and the voucher request start once the
        // content path is chosen.
        initViews();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
