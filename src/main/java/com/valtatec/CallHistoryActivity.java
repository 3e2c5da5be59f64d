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
import com.ss.fashion.adapter.CallListAdapter;
import com.ss.fashion.model.order.CallListResponse;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;
import com.ss.fashion.view.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CallHistoryActivity extends BaseActivity {
    /**
     * Held weakly so the Volley callbacks can tell whether this activity is gone before touching
     * it.
     */
    private WeakReference<CallHistoryActivity> activityRef;
    private RecyclerView recyclerView;
    private CallListAdapter adapter;
    /** How many calls the server holds for this shop, as its last page said. */
    private int totalCalls;

    @Override
    public void setToolbarTitle(String title) {
        Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        activityRef = new WeakReference<CallHistoryActivity>(this);
        setToolbarTitle("Danh Sách Cuộc Gọi");
        bindViews();
        loadCalls(0);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_items_list);
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the page of calls that starts at from. The first call builds the layout manager,
     * adapter and divider; later calls reuse them. A later load from 0 clears the loaded calls
     * first; a later page is added after the rows shown.
     */
    private void loadCalls(int from) {
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CallListAdapter(this, new ArrayList<>(), recyclerView);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(adapter);
            // Near the list's end the next page is asked for, while the server holds more calls.
            adapter.setLoadMoreListener(new CallListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (adapter.getItemCount() < totalCalls) {
                        loadCalls(adapter.getItemCount());
                    }
                }
            });
        } else if (from == 0) {
            adapter.clearCalls();
        }

        // A missing storeId extra becomes 0. The template is filled with storeId, from and 100 in
        // that order.
        int storeId = getIntent().getIntExtra("storeId", 0);
        GsonRequest callListRequest = new GsonRequest<CallListResponse>(String.format(NetworkConfig.getPrefixedString(300), storeId, from, 100),
                CallListResponse.class,
                new Response.Listener<CallListResponse>() {
                    @Override
                    public void onResponse(CallListResponse response) {
                        // The response can arrive after the screen has been left; drop it then.
                        if (activityRef.get() == null || isFinishing()) return;
                        // A null response, null contents or an empty list all show the alert whose
                        // button closes this screen.
                        if (response != null && response.getContents() != null && response.getContents().size() > 0) {
                            activityRef.get().totalCalls = response.getTotalItem();
                            activityRef.get().adapter.addCalls(response.getContents());
                            activityRef.get().adapter.finishLoading();
                        } else {
                            activityRef.get().showAlert("Chưa có cuộc gọi nào", new MessageDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick() {
                                    CallHistoryActivity.this.finish();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, so the list stays empty with no alert. The ""
                        // prefix keeps a null message printable.
                        Log.e("VolleyError==>", "" + error.getMessage());
                    }
                });
        RequestManager.getInstance().add(callListRequest);
    }
}
