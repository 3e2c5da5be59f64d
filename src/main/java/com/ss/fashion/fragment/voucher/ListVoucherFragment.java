/*
 * Shows the user's vouchers in a scrolling list, fetched from the server page by page with Volley.
 * onCreateView inflates the layout, stores weak references to the host activity and the fragment,
 * binds the RecyclerView and starts the first load from 0. loadVouchers builds the adapter once
 * and gives it a load-more listener that asks for the next page while fewer rows are shown than
 * totalVouchers. Each non-empty response updates totalVouchers, appends its rows and re-arms the
 * adapter's loading state. An empty page or a network error shows an alert through the activity.
 */
package com.ss.fashion.fragment.voucher;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.adapter.VoucherAdapter;
import com.ss.fashion.activity.VoucherPageActivity;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.voucher.VoucherListResponse;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListVoucherFragment extends BaseFragment implements OnClickListener{
	/**
	 * The response and error callbacks reach the activity only through this reference to show
	 * alerts.
	 */
	private WeakReference<VoucherPageActivity> activityRef;
	/**
	 * The response callback checks this first and drops the response when the fragment has been
	 * collected.
	 */
	private WeakReference<ListVoucherFragment> selfRef;

	private VoucherPageActivity activity;

	private RecyclerView recyclerView;
	private VoucherAdapter adapter;
	/** How many vouchers the server holds, as its last page said. */
	private int totalVouchers;

	/**
	 * Set to false in onCreateView before the first load, so the adapter always receives false.
	 */
	private boolean load_flag; 

	private void bindViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_items_list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_list_voucher_fragment, container, false);
		setHasOptionsMenu(true);
		// The host must be a VoucherPageActivity, or this cast throws ClassCastException.
		activity = (VoucherPageActivity) getActivity();
		activityRef = new WeakReference<VoucherPageActivity>(activity);
		selfRef = new WeakReference<ListVoucherFragment>(this);

		load_flag = false;
		bindViews(view);
		// Must follow bindViews, because loadVouchers uses recyclerView when it builds the
		// adapter.
		loadVouchers(0);
		return view;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Loads the page of vouchers that starts at from. The first call builds the list and its
	 * adapter. A later load from 0 clears the existing adapter, so the new results replace the old
	 * ones instead of stacking on them; a later page is added after the rows shown.
	 */
	public void loadVouchers(int from) {
		if (adapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
			recyclerView.setLayoutManager(layoutManager);
			adapter = new VoucherAdapter(activity, new ArrayList<>(), recyclerView, load_flag);
			// divider between list items
			recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
			recyclerView.setAdapter(adapter);
			// Near the list's end the next page is asked for, while the server holds more vouchers.
			adapter.setLoadMoreListener(new VoucherAdapter.LoadMoreListener() {
				@Override
				public void onLoadMore() {
					// The next page starts at the current row count: with 100 rows shown and
					// totalVouchers 250, the next load is from 100. Before the first response
					// totalVouchers is 0, so nothing more is requested.
					if (adapter.getItemCount() < totalVouchers) {
						loadVouchers(adapter.getItemCount());
					}
				}
			});
		}else if (from == 0) {
			adapter.clearVouchers();
		}
		// The format fills in the start offset and a page size of 100.
		String url = String.format(NetworkConfig.getPrefixedString(307), from,100);    
		GsonRequest<VoucherListResponse> myReq = new GsonRequest<VoucherListResponse>(    
				url,VoucherListResponse.class,
				new Response.Listener<VoucherListResponse>(){

					@Override
					public void onResponse(VoucherListResponse response) {
						if (selfRef.get() == null) return;
						// Only a non-empty page changes state, so a later page that comes back
						// empty also shows the alert below.
						if (response != null && response.getContents() != null && response.getContents().size() > 0) {
							selfRef.get().totalVouchers = response.getTotalItem();
							selfRef.get().adapter.addVouchers(response.getContents());
							// Lets the adapter fire onLoadMore again for the following page.
							selfRef.get().adapter.resetLoading();
						}else {
							activityRef.get().showAlert("Không có voucher cho bạn", new MessageDialog.ButtonClickListener() {
								@Override
								public void onButtonClick() {
								}
							});
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VolleyError==>", ""+error.getMessage());
						// The Volley error message is appended to the alert text.
						activityRef.get().showAlert("Có lỗi xảy ra "+ error.getMessage(), new MessageDialog.ButtonClickListener() {
							@Override
							public void onButtonClick() {
							}
						});
					}
				});   
		RequestManager.getInstance().add(myReq);

	}
}
