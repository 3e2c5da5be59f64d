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
import com.ss.fashion.adapter.VoucherHistoryAdapter;
import com.ss.fashion.activity.VoucherPageActivity;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.voucher.VoucherHistory;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows the user's voucher history. Unlike ListVoucherFragment, onCreateView does not start a
 * load, so loadHistoryVouchers must be called from outside once the view exists.
 */
public class ListHistoryVoucherFragment extends BaseFragment implements OnClickListener{
	private WeakReference<VoucherPageActivity> activityRef;
	private WeakReference<ListHistoryVoucherFragment> selfRef;

	private VoucherPageActivity activity;
	private RecyclerView recyclerView;
	private VoucherHistoryAdapter adapter;
	/** How many used vouchers the server holds, as its last page said. */
	private int totalVouchers;

	private boolean load_flag; 

	private void bindViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_items_list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_list_voucher_fragment, container, false);
		setHasOptionsMenu(true);
		activity = (VoucherPageActivity) getActivity();
		activityRef = new WeakReference<VoucherPageActivity>(activity);
		selfRef = new WeakReference<ListHistoryVoucherFragment>(this);
		load_flag = false;
		bindViews(view);
		return view;
	}

	@Override
	public void onClick(View v) {

	}
	/**
	 * Loads the page of used vouchers that starts at from. Requires onCreateView to have run,
	 * because it sets recyclerView and activityRef. Later calls reuse the adapter; a load from 0
	 * clears it first, so a reload replaces the items rather than appending duplicates, and a later
	 * page is added after the rows shown.
	 */
	public void loadHistoryVouchers(int from) {
		if (adapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
			recyclerView.setLayoutManager(layoutManager);
			adapter = new VoucherHistoryAdapter(activity, new ArrayList<>(), recyclerView, load_flag);
			// divider between list items
			recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
			recyclerView.setAdapter(adapter);
			// Near the list's end the next page is asked for, while the server holds more.
			adapter.setLoadMoreListener(new VoucherHistoryAdapter.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					if (adapter.getItemCount() < totalVouchers) {
						loadHistoryVouchers(adapter.getItemCount());
					}
				}
			});
		}else if (from == 0) {
			adapter.clearVouchers();
		}
		// The format string must accept these three integer arguments. Extra placeholders would
		// throw, and missing ones would silently drop arguments.
		String url = String.format(NetworkConfig.getPrefixedString(309), 0,from,100);    
		GsonRequest<VoucherHistory> myReq = new GsonRequest<VoucherHistory>(    
				url,VoucherHistory.class,
				new Response.Listener<VoucherHistory>(){

					@Override
					public void onResponse(VoucherHistory response) {
						// The response can arrive after the fragment is gone. Holding it only
						// weakly lets it be collected, and then the result is dropped.
						if (selfRef.get() == null) return;
						// A missing response, missing contents or zero items all show the alert
						// instead of changing the list.
						if (response != null && response.getContents() != null && response.getContents().getData().size() > 0) {
							selfRef.get().totalVouchers = response.getTotalItem();
							selfRef.get().adapter.addVouchers(response.getContents().getData());
							selfRef.get().adapter.resetLoading();
						}else {
							activityRef.get().showAlert("Bạn chưa sử dụng voucher nào", new MessageDialog.ButtonClickListener() {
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
