package com.ss.fashion.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valtatec.R;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.view.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user asks to own the shop given by the "storeId" and "storeName" extras. The
 * backend decides whether the claim is granted or kept for review; its message says which.
 */
public class TakeStoreOwnershipActivity extends BaseActivity {

    private int storeId;
    private WeakReference<TakeStoreOwnershipActivity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_store_ownership);
        activityRef = new WeakReference<>(this);
        setToolbarTitle(getString(R.string.lb_take_store_ownership));
        storeId = getIntent().getIntExtra("storeId", 0);
        ((TextView) findViewById(R.id.tv_ownership_store_name)).setText(getIntent().getStringExtra("storeName"));
        findViewById(R.id.btn_take_ownership).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClaim();
            }
        });
    }

    private void sendClaim() {
        Map<String, Object> body = new HashMap<>();
        body.put("storeId", storeId);
        body.put("userId", SharedPrefs.getIntOrDefault("userid"));
        showProgress();
        JsonRequest<CommonModel> request = new JsonRequest<>(NetworkConfig.getPrefixedString(313), new Gson().toJson(body), CommonModel.class,
                new Response.Listener<CommonModel>() {
                    @Override
                    public void onResponse(CommonModel response) {
                        if (activityRef.get() == null) return;
                        activityRef.get().hideProgress();
                        if (response != null && response.getCode() == 200) {
                            activityRef.get().showAlert(response.getMessage() != null ? String.valueOf(response.getMessage())
                                    : getString(R.string.msg_take_ownership_success), new MessageDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick() {
                                    if (activityRef.get() != null) activityRef.get().finish();
                                }
                            });
                        } else {
                            activityRef.get().showSaveError(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activityRef.get() == null) return;
                activityRef.get().hideProgress();
                activityRef.get().showVolleyError(error);
            }
        });
        RequestManager.getInstance().add(request);
    }

    @Override
    public void onLocationUpdated(double lat, double lng) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
