/*
 * Lists a store's orders in pages of up to 100, always using the store endpoint with the store id
 * and order status from the starting Intent. onCreate sets the toolbar and calls loadOrders(0).
 * After that, the adapter's load-more callback calls loadOrders with the number of rows already
 * shown as the offset, until it reaches totalOrders from the last response. Here isShopper only
 * decides whether the adapter is given the store id, and an empty result shows an alert that
 * closes the screen.
 */
package com.valtatec;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.adapter.ShopperOrderAdapter;
import com.ss.fashion.model.order.OrderListResponse;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShopperViewOderListActivity extends BaseActivity {
    /**
     * Checked in the response callback; a cleared reference means the activity is gone and the
     * response is dropped.
     */
    private WeakReference<ShopperViewOderListActivity> activityRef;
    private RecyclerView recyclerView;
	private ShopperOrderAdapter orderAdapter;
    /**
     * Read from the Intent; it only controls whether setStoreId is called on the adapter.
     */
    private boolean isShopper;
    /** How many orders the server holds for this list, as its last page said. */
    private int totalOrders;

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_items_list);
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    @Override
    public void setToolbarTitle(String title) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        activityRef = new WeakReference<>(this);
        isShopper = getIntent().getBooleanExtra("isShopper", false);
        setToolbarTitle("Đơn hàng của shop");
        bindViews();

        // The first page starts at offset 0 and also builds the adapter.
        loadOrders(0);
    }

    /**
     * Loads the page of orders that starts at from. The adapter is built once. A later load from 0
     * clears it before the new request so orders are not listed twice; a later page is added after
     * the rows shown.
     */
    private void loadOrders(int from) {
        if (orderAdapter == null) {
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
			orderAdapter = new ShopperOrderAdapter(this, new ArrayList<>(), recyclerView);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(orderAdapter);
            if (isShopper) {
                orderAdapter.setStoreId(getIntent().getIntExtra("storeId", 0));
            }
            // Near the list's end the next page is asked for, while the server holds more orders.
            orderAdapter.setLoadMoreListener(new ShopperOrderAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (orderAdapter.getItemCount() < totalOrders) {
                        loadOrders(orderAdapter.getItemCount());
                    }
                }
            });
        } else if (from == 0) {
            orderAdapter.clearOrders();
        }

        // storeId defaults to 0 and orderStatus to -1 when the Intent lacks them; both go into the
        // endpoint with the offset and a page size of 100.
        int orderStatus = getIntent().getIntExtra("orderStatus", -1);
        int storeId = getIntent().getIntExtra("storeId", 0);
        String apiName = String.format(NetworkConfig.getPrefixedString(297),
                storeId, orderStatus, from, 100);

        GsonRequest request = new GsonRequest<OrderListResponse>(apiName,
                OrderListResponse.class, new Response.Listener<OrderListResponse>() {
            @Override
            public void onResponse(OrderListResponse response) {
                // A response that arrives after the activity is gone or finishing is ignored.
                if (activityRef.get() == null || isFinishing()) {
                    return;
                }


                // With a total of 150, the first page shows 100 rows, then load-more asks from
                // 100, and it stops once 150 rows are shown. resetLoading lets the adapter fire
                // load-more again.
                if ((response != null) && response.getTotalItem() > 0) {
                    activityRef.get().totalOrders = response.getTotalItem();
                    activityRef.get().orderAdapter.addOrders(response.getContents());
                    activityRef.get().orderAdapter.resetLoading();
                } else {
                    // A zero total or a null response shows the alert, and its button closes the
                    // screen.
                    activityRef.get().showAlert("Không có lịch sử giao dịch", new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            finish();
                        }

                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; resetLoading is not called, and the rows already shown
                // stay.
                Log.e("VolleyError==>", "" + error.getMessage());
            }
        });
        RequestManager.getInstance().add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
