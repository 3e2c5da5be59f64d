/*
 * Lists the signed-in user's orders, or a store's orders when started with isShopper true, in
 * pages of up to 100. onCreate reads isShopper, sets the toolbar and calls loadOrders(0). After
 * that, the adapter's load-more callback calls loadOrders with the number of rows already shown as
 * the next offset, until that number reaches totalOrders from the last response. A response with
 * no orders shows an alert whose button closes the screen.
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
import com.ss.fashion.adapter.OrderHistoryAdapter;
import com.ss.fashion.model.order.OrderListResponse;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderHistoryActivity extends BaseActivity {
	/**
	 * Checked in the response callback; a cleared reference means the activity is gone and the
	 * response is dropped.
	 */
	private WeakReference<OrderHistoryActivity> activityRef;
	private RecyclerView recyclerView;
	private OrderHistoryAdapter orderAdapter;
	/**
	 * Chooses between the store endpoint and the user endpoint, and whether the adapter gets a
	 * store id.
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
		TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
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
		setToolbarTitle("Lịch sử mua hàng");
		bindViews();

		loadOrders(0);
	}

	/**
	 * Loads the page of orders that starts at from. The adapter is built once. A later load from 0
	 * clears it first so orders are not listed twice; a later page is added after the rows shown.
	 */
	private void loadOrders(int from) {
		if (orderAdapter == null) {
			final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
			recyclerView.setLayoutManager(mLayoutManager);
			orderAdapter = new OrderHistoryAdapter(this, new ArrayList<>(), recyclerView, isShopper);
			DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
			recyclerView.addItemDecoration(itemDecoration);
			recyclerView.setAdapter(orderAdapter);
			if (isShopper) {
				orderAdapter.setStoreId(getIntent().getIntExtra("storeId", 0));
			}
			// Near the list's end the next page is asked for, while the server holds more orders.
			orderAdapter.setLoadMoreListener(new OrderHistoryAdapter.LoadMoreListener() {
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

		String apiName;
		// Store orders use storeId (default 0) and orderStatus (default -1) from the Intent, then
		// the offset and a page size of 100.
		if (isShopper) {
			int orderStatus = getIntent().getIntExtra("orderStatus", -1);
			int storeId = getIntent().getIntExtra("storeId", 0);
			apiName = String.format(NetworkConfig.getPrefixedString(297),
					storeId, orderStatus, from, 100);
		} else {
			// User orders use the stored userid, the offset and a page size of 100.
			int userId = SharedPrefs.getIntOrDefault("userid");
			apiName = String.format(NetworkConfig.getPrefixedString(295),
					userId, from, 100);
		}

		GsonRequest request = new GsonRequest<OrderListResponse>(apiName,
				OrderListResponse.class, new Response.Listener<OrderListResponse>() {
			@Override
			public void onResponse(OrderListResponse response) {
				// A response that arrives after the activity is gone or finishing is ignored.
				if (activityRef.get() == null || isFinishing()) {
					return;
				}


				// With a total of 250, the first page shows 100 rows, then load-more asks from 100
				// and then from 200, and it stops once 250 rows are shown. resetLoading lets the
				// adapter fire load-more again.
				if ((response != null) && response.getTotalItem() > 0) {
					activityRef.get().totalOrders = response.getTotalItem();
					activityRef.get().orderAdapter.addOrders(response.getContents());
					activityRef.get().orderAdapter.resetLoading();
				} else {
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
				// Errors are only logged; resetLoading is not called on this path.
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
