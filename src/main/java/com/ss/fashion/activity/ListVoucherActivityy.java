/*
 * Shows, page by page, the vouchers used at one store, read from the server. onCreate sets store
 * mode, the toolbar and the list, then loads from offset 0. Later pages are asked for by the
 * adapter's load-more callback. Each response appends rows and records the server's total, which
 * bounds further paging. A response with no rows shows an alert that closes the screen.
 */
package com.ss.fashion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.ss.fashion.adapter.VoucherHistoryAdapter;
import com.ss.fashion.model.voucher.VoucherHistory;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListVoucherActivityy extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Set true in onCreate before the first load, so the store id is always read from the intent.
     */
    private boolean storeMode;
    private VoucherHistoryAdapter adapter;
    private WeakReference<ListVoucherActivityy> activityRef;
    /**
     * Read once from the "storeId" extra on the first load, 0 if absent, and reused for every
     * later page.
     */
    private int storeId;
    /** How many uses the server holds for this store, as its last page said. */
    private int totalVouchers;

    /**
     * Only looks the list up; the adapter and layout manager are attached on the first
     * loadVouchers call.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_items_list);
    }

    /**
     * Loads the page of used vouchers that starts at from. The first call builds the list and
     * reads the store id; a later load from 0 clears the shown vouchers and refetches for the same
     * store, and a later page is added after the rows shown.
     */
    private void loadVouchers(int from) {
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new VoucherHistoryAdapter(this, new ArrayList<>(), recyclerView, storeMode);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(adapter);
            storeId = 0;
            if (storeMode) {
                storeId = getIntent().getIntExtra("storeId", 0);
                adapter.setIndex(getIntent().getIntExtra("storeId", 0));

            }
            // Near the list's end the next page is asked for, while the server holds more uses.
            adapter.setLoadMoreListener(new VoucherHistoryAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Example: with 100 rows shown and a total of 250, the next call loads from
                    // 100; once 250 are shown, no request is made.
                    if (adapter.getItemCount() < totalVouchers) {
                        loadVouchers(adapter.getItemCount());
                    }
                }
            });
        } else if (from == 0) {
            adapter.clearVouchers();
        }

        // Fetches store id, offset from and size 100, so a page of at most 100 entries is asked for.
        String url = String.format(NetworkConfig.getPrefixedString(309),
                storeId, from, 100);
        GsonRequest<VoucherHistory> request = new GsonRequest<>(url, VoucherHistory.class,
                new Response.Listener<VoucherHistory>() {
                    @Override
                    public void onResponse(final VoucherHistory voucherHistory) {
                        // Responses that arrive after the screen is gone or finishing are dropped.
                        if (activityRef.get() == null || isFinishing()) {
                            return;
                        }
                        if (voucherHistory != null && voucherHistory.getContents() != null && voucherHistory.getContents().getData().size() > 0) {
                            // The total is taken from each page, so paging stops once the shown
                            // count reaches the server's latest figure.
                            activityRef.get().totalVouchers = voucherHistory.getTotalItem();
                            activityRef.get().adapter.addVouchers(voucherHistory.getContents().getData());
                            activityRef.get().adapter.resetLoading();
                        } else {
                            // Any page without rows, including a later one, shows this alert, and
                            // its button finishes the activity.
                            activityRef.get().showAlert("Không có người nào dùng voucher", new MessageDialog.ButtonClickListener() {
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
                // Failures are only logged; nothing is shown to the user.
                Log.e("VolleyError==>", error.getMessage() + "");
            }
        });
        RequestManager.getInstance().add(request);
    }

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    public void setToolbarTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_voucher_activityy);
        activityRef = new WeakReference<>(this);
        storeMode = true;
        setToolbarTitle("Voucher được dùng");
        initRecyclerView();
        // The first call, with the adapter still null, builds the list before it fetches.
        loadVouchers(0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
