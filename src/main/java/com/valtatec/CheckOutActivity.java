/*
 * Collects a customer's name, address, phone number and note, and sends them as one order to the
 * server. The place-order button calls submitOrder. It shows progress, builds a JSON body from the
 * four fields, the stored user id and a fixed payment value, and queues a JsonRequest on the
 * shared RequestManager. The request ends in one of two callbacks, and both hide the progress. On
 * success an alert is shown, and only its button resets the cart count, sets RESULT_OK and closes
 * the screen.
 */
package com.valtatec;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.view.MessageDialog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Fill your customer's name, phone number, note, delivery address and make order
 */

public class CheckOutActivity extends BaseActivity {

    /**
     * Set in onCreate, so submitOrder and both request callbacks can reach showProgress,
     * hideProgress and showAlert through it.
     */
    private WeakReference<CheckOutActivity> activityRef;
    private EditText nameField;
    private EditText addressField;
    private EditText phoneField;
    private EditText noteField;
    /**
     * A TextView used as the button; a tap runs submitOrder.
     */
    private TextView placeOrderButton;

    /**
     * Puts the title into the toolbar's title view, installs the toolbar as the action bar and
     * shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
     */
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
        setContentView(R.layout.faby_activity_shipping_info);
        activityRef = new WeakReference<CheckOutActivity>(this);
        setToolbarTitle("Thông Tin Giao Hàng");
        bindViews();
    }

    private void bindViews() {
        nameField = (EditText) findViewById(R.id.edt_shipping_name);
        addressField = (EditText) findViewById(R.id.edt_shipping_address);
        phoneField = (EditText) findViewById(R.id.edt_shipping_phone_number);
        noteField = (EditText) findViewById(R.id.edt_shipping_note);
        placeOrderButton = (TextView) findViewById(R.id.tv_place_order);

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
    }

    /**
     * Field text is sent as typed, with no checks, so an empty field goes into the body as an
     * empty string.
     */
    private void submitOrder() {
        activityRef.get().showProgress();
        String customerName = nameField.getText().toString();
        String address = addressField.getText().toString();
        String phoneNumber = phoneField.getText().toString();
        String note = noteField.getText().toString();

        try {
            JSONObject orderObject = new JSONObject();
            // The user id comes from SharedPrefs under the key "userid", not from this screen.
            orderObject.put("userId", SharedPrefs.getIntOrDefault("userid"));
            orderObject.put("phoneNumber", phoneNumber);
            orderObject.put("address", address);
            orderObject.put("note", note);
            // The payment value is the same fixed string for every order.
            orderObject.put("payment", "Tiền mặt");
            orderObject.put("customerName", customerName);

            // The body is the JSON text, and the TypeToken gives the CommonModel type that the
            // response is parsed into.
            JsonRequest orderRequest = new JsonRequest<CommonModel>(NetworkConfig.getPrefixedString(294),
                    orderObject.toString(),
                    new com.google.gson.reflect.TypeToken<CommonModel>() {
                    }.getType(),
                    new Response.Listener<CommonModel>() {
                        @Override
                        public void onResponse(CommonModel response) {
                            // The response's content is not read: any successful response counts
                            // as a placed order.
                            activityRef.get().hideProgress();
                            activityRef.get().showAlert("Đặt hàng thành công", new MessageDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick() {
                                    // The cart count is cleared only when the alert's button is
                                    // pressed, and RESULT_OK then tells the caller the order went
                                    // through.
                                    SharedPrefs.putInt("cartCount", 0);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the progress is hidden and the message is logged; the
                            // screen stays open with the fields as typed, so the button can be
                            // pressed again.
                            activityRef.get().hideProgress();
                            Logger.debug(error.getMessage());
                        }
                    });
            RequestManager.getInstance().add(orderRequest);
        } catch (Exception e) {

        }
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {

    }

    /**
     * The up arrow closes the screen, and the item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
