/*
 * Lets the user score a store on four rating bars plus a comment and posts the result, then shows
 * the returned rating or an error text. onCreateView reads the store id from the activity's
 * intent, wires the submit button and registers a local broadcast receiver for rating-event, which
 * pushes incoming values into the bars; onPause unregisters it. submitRating builds a JSON body
 * from the bars and the text field, and its callbacks reach the fragment through a weak reference.
 */
package com.ss.fashion.fragment.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.R;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.Store;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreRatingFragment extends BaseFragment implements View.OnClickListener {

    private RatingBar productRatingBar, priceRatingBar, infraRatingBar, attitudeRatingBar;
    private TextView ratingText;
    private EditText descriptionInput;
    /**
     * Stays 0 when the intent carries no store, and the rating is then posted with id 0.
     */
    private int storeId;
    private WeakReference<StoreRatingFragment> selfRef;

    /**
     * Reads the bars and the comment at click time. The JSON names differ from the view names:
     * costRating comes from priceRatingBar, infaRating from infraRatingBar, and
     * sellingAttitudeRating from attitudeRatingBar.
     */
    private void submitRating() {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("storeId", storeId);
            dataObj.put("productRating", productRatingBar.getRating());
            dataObj.put("sellingAttitudeRating", attitudeRatingBar.getRating());
            dataObj.put("costRating", priceRatingBar.getRating());
            dataObj.put("infaRating", infraRatingBar.getRating());
            dataObj.put("commentRating", descriptionInput.getText().toString());

        } catch (JSONException e) {
            // JSONObject.put throws only for NaN or infinite numbers here; the error is printed,
            // and the body is still sent with the keys added before the failure.
            e.printStackTrace();
        }

        JsonRequest<CommonModel<Store>> ratingRequest = new JsonRequest(
                NetworkConfig.getPrefixedString(252), dataObj.toString(),
                new TypeToken<CommonModel<Store>>() {
                }.getType(),
                new Response.Listener<CommonModel<Store>>() {
                    @Override
                    public void onResponse(CommonModel<Store> response) {
                        if (selfRef.get() == null) return;

                        // Code 200 shows the rating from the returned store after a fixed label;
                        // any other code shows the error string resource.
                        if (200 == response.getCode()) {
                            selfRef.get().ratingText.setText("Đánh giá: " + response.getContents().getRating());
                        } else {
                            selfRef.get().ratingText.setText(R.string.error_rating_store);
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Network failures are logged and show the same error text as a non-200 code.
                Logger.debug(error.getMessage());
                if (selfRef.get() == null) return;
                selfRef.get().ratingText.setText(R.string.error_rating_store);
            }
        });

        RequestManager.getInstance().add(ratingRequest);
    }


    /**
     * *************************************************************
     * OVERRIDE METHOD
     * **************************************************************
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_rating, container, false);
        // Set before any request can be sent, since both callbacks dereference it.
        selfRef = new WeakReference<>(this);
        final Store store = (Store) getActivity().getIntent().getSerializableExtra("store");
        if (store != null) {
            storeId = store.getId();
        }

        ratingText = (TextView) rootView.findViewById(R.id.tv_rating);

        productRatingBar = (RatingBar) rootView.findViewById(R.id.rb_product);
        priceRatingBar = (RatingBar) rootView.findViewById(R.id.rb_price);
        infraRatingBar = (RatingBar) rootView.findViewById(R.id.rb_infras);
        attitudeRatingBar = (RatingBar) rootView.findViewById(R.id.rb_attitude);

        descriptionInput = (EditText) rootView.findViewById(R.id.rating_description);
        Button submitRatingBtn = (Button) rootView.findViewById(R.id.btn_submit);
        submitRatingBtn.setOnClickListener(this);

        // Listen for rating updates sent as local broadcasts
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratingReceiver,
                new IntentFilter("rating-event"));

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is wired to this listener, so this is the one case handled.
        if (v.getId() == R.id.btn_submit) {
            submitRating();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // getActivity can return null once the fragment is detached, and unregistering is skipped
        // then.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratingReceiver);
        }
    }

    /**
     * Each bar is updated only if its view exists. productRating is read as an untyped extra and
     * parsed from its string form, while the other three are read as doubles that default to 0
     * when absent.
     */
    private BroadcastReceiver ratingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (productRatingBar != null)
                productRatingBar.setRating(Float.valueOf(intent.getExtras().get("productRating") + ""));
            if (priceRatingBar != null)
                priceRatingBar.setRating((float) intent.getDoubleExtra("costRating", 0));
            if (infraRatingBar != null)
                infraRatingBar.setRating((float) intent.getDoubleExtra("infaRating", 0));
            if (attitudeRatingBar != null)
                attitudeRatingBar.setRating((float) intent.getDoubleExtra("attitudeRating", 0));
        }
    };
}
