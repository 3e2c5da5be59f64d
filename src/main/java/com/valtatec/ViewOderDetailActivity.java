/*
 * Shows the lines of one order, either as its buyer or, when the intent's "isShopper" flag is
 * true, as the shop with row actions. onCreate reads the flag and calls loadOrderStatus, and
 * loadOrderDetail runs only from that request's success callback, because the adapter is built
 * with the next statuses it returns. The detail URL depends on the mode: order and store ids from
 * the intent for a shopper, otherwise the order id plus the user id stored in SharedPrefs. Both
 * callbacks reach the views through activityRef.
 */
package com.valtatec;

import android.content.Intent;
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
import com.ss.fashion.adapter.OrderDetailAdapter;
import com.ss.fashion.model.order.OrderDetailResponse;
import com.ss.fashion.model.order.OrderStatusResponse;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewOderDetailActivity extends BaseActivity {
	private WeakReference<ViewOderDetailActivity> activityRef;
	private RecyclerView itemsList;
	private OrderDetailAdapter adapter;
	private TextView totalText;
	/**
	 * Filled from the status response before loadOrderDetail first runs, so the adapter is built
	 * with it.
	 */
	private List<OrderStatusResponse.OrderStatus> nextStatuses;
	/**
	 * Read once in onCreate, default false; it picks the detail URL and whether the adapter shows
	 * actions.
	 */
	private boolean isShopper;

	private void bindViews() {
		totalText = (TextView) findViewById(R.id.tv_total);
		itemsList = (RecyclerView) findViewById(R.id.rv_items_list);
	}

	private void loadOrderStatus() {
		// The status URL template is formatted with the fixed value 0.
		String loadUrl = String.format(NetworkConfig.getPrefixedString(299),0);
		GsonRequest<OrderStatusResponse> request = new GsonRequest<>(loadUrl, OrderStatusResponse.class, new Response.Listener<OrderStatusResponse>() {
			@Override
			public void onResponse(OrderStatusResponse response) {
				// A null response stops here, so no details are fetched and the list stays empty.
				if(activityRef.get()==null) return;

				if (response != null) {
					ViewOderDetailActivity.this.nextStatuses = response.getContents().getNextStatus();
					loadOrderDetail();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError==>", "" + error.getMessage());
			}
		});

		RequestManager.getInstance().add(request);
	}

	private void loadOrderDetail() {
		if(adapter==null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			itemsList.setLayoutManager(layoutManager);

			// This "userId" intent extra, default 0, goes to the adapter; the non-shopper URL
			// instead uses the "userid" stored in SharedPrefs.
			int userId = getIntent().getIntExtra("userId", 0);
			adapter = new OrderDetailAdapter(ViewOderDetailActivity.this, new ArrayList<>(), itemsList,
					nextStatuses,userId);

			itemsList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
			itemsList.setAdapter(adapter);
			// Rows show actions only in shopper mode.
			adapter.setShowActions(isShopper);
		}else {
			adapter.clearProducts();
		}

		String loadUrl;
		if(isShopper){
			// Callers must put the order id under the key "oderId"; it defaults to 0 when missing.
			int orderId = getIntent().getIntExtra("oderId",0);
			int storeId = getIntent().getIntExtra("storeId",0);
			loadUrl = String.format(NetworkConfig.getPrefixedString(298),orderId,storeId);
		}else {
			int userId = SharedPrefs.getIntOrDefault("userid");
			int orderId = getIntent().getIntExtra("oderId",0);
			// The buyer URL takes the order id first and then the stored user id, the reverse of
			// the order and store ids' place in the shopper URL.
			loadUrl = String.format(NetworkConfig.getPrefixedString(296), orderId,userId);
		}

		GsonRequest<OrderDetailResponse> request = new GsonRequest<>(loadUrl, OrderDetailResponse.class, new Response.Listener<OrderDetailResponse>() {
			@Override
			public void onResponse(OrderDetailResponse response) {
				if(activityRef.get()==null) return;

				// A null response or zero items leaves the list empty and the total unchanged,
				// with no message.
				if (response != null && response.getTotalItem() > 0) {
					// Unlike the cart screen, the total is the server's totalPrice and is not
					// recomputed from the rows.
					String price = NumberUtils.formatNumber(response.getContents().getTotalPrice()) + " đ";
					activityRef.get().totalText.setText(price);
					activityRef.get().adapter.addProducts(response.getContents().getOrderList());
					activityRef.get().adapter.finishLoadMore();


					activityRef.get().totalText.setText(NumberUtils.formatNumber(response.getContents().getTotalPrice()) + " đ");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError==>", "" + error.getMessage());
			}
		});

		RequestManager.getInstance().add(request);
	}

	@Override
	public void setToolbarTitle(String titleText) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		title.setText(titleText);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_order_detail);

		activityRef = new WeakReference<>(this);
		isShopper = getIntent().getBooleanExtra("isShopper",false);
		setToolbarTitle("Chi Tiết Đơn Hàng");
		bindViews();
		loadOrderStatus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onLocationUpdated(double latitude, double longitude) {

	}
}
