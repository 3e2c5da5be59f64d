/*
 * Fetches a hot-sale list over the network and fills a SliderLayout with one slide per entry. load
 * builds a loader holding weak references to the layout and context, then fetch queues a
 * GsonRequest through RequestManager; the success and error listeners run later and check both
 * references before touching the UI. The layout is hidden on an error or an empty list and shown
 * when there is at least one entry.
 */
package com.ss.fashion.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.ss.fashion.activity.HotSaleActivity;
import com.ss.fashion.model.HotSaleModel;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.lang.ref.WeakReference;

public class HotSaleBannerLoader {

    /**
     * Weak so a pending request does not keep the screen's context alive; callbacks skip their
     * work once it is cleared.
     */
    private WeakReference<Context> contextRef;

    // The weak reference to the SliderLayout
    private WeakReference<SliderLayout> layoutRef;

    /**
     * Holds the most recent loader created by load; that loader itself keeps only weak references.
     */
    private static HotSaleBannerLoader instance;

    public HotSaleBannerLoader(SliderLayout sliderLayout, Context context) {
        this.contextRef = new WeakReference<>(context);
        this.layoutRef = new WeakReference<>(sliderLayout);
    }

    private com.android.volley.Response.Listener<HotSaleModel> createSuccessListener() {
        return new com.android.volley.Response.Listener<HotSaleModel>() {
            @Override
            public void onResponse(final HotSaleModel response) {
                // A response with any code other than 200 leaves the layout as it was.
                if (response != null && response.getCode() == 200) {
                    // Update the UI on successful response
                    if (contextRef.get() != null && layoutRef.get() != null) {
                        if (response.getContents() == null || response.getContents().size() <= 0) {
                            layoutRef.get().setVisibility(View.GONE);
                            return;
                        } else {
                            layoutRef.get().setVisibility(View.VISIBLE);
                        }

                        // One intent is shared by every slide and carries the whole content list
                        // serialized to JSON under ListHotSale, so tapping any slide opens
                        // HotSaleActivity with the full list.
                        final Intent intent = new Intent(contextRef.get(), HotSaleActivity.class);
                        intent.putExtra("ListHotSale", new com.google.gson.Gson().toJson(response.getContents()));
                        for (HotSaleModel.HotSaleContent model : response.getContents()) {
                            HotSaleSliderView sliderView = new HotSaleSliderView(contextRef.get());
                            sliderView.setStoreName(model.getStoreName());  // Set store name
                            // The store poster path goes to setSalePhoto, which the slide view
                            // shows as its round avatar, while the main image is the entry's sale
                            // photo appended to NetworkConfig.baseUrl.
                            sliderView.setSalePhoto(model.getStorePoster());  // Set sale photo
                            sliderView
                                    .description(model.getContent())
                                    .image(NetworkConfig.baseUrl + model.getSalePhoto())
                                    .setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(new com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(com.daimajia.slider.library.SliderTypes.BaseSliderView slider) {
                                            // Pass safe reference to the context
                                            if (contextRef.get() != null) {
                                                contextRef.get().startActivity(intent);
                                            }
                                        }
                                    });

                            // Add the slider to the SliderLayout
                            layoutRef.get().addSlider(sliderView);
                        }
                    }
                }
            }
        };
    }


    /**
     * Replaces the static instance and starts the request at once; the listeners hold everything
     * they need, so the returned loader can be ignored.
     */
    public static HotSaleBannerLoader load(String url, SliderLayout sliderLayout, Context context) {
        // Create an instance of HotSaleBannerLoader to use in callbacks
        instance = new HotSaleBannerLoader(sliderLayout, context);
        instance.fetch(url);
        return instance;
    }

    private com.android.volley.Response.ErrorListener createErrorListener() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.e("VolleyError==>", error.getMessage() + "");
                // Handle the error and update the UI
                if (layoutRef.get() != null) {
                    layoutRef.get().setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * Each call builds fresh listeners tied to this loader's references; the GsonRequest parses
     * the response into HotSaleModel.
     */
    public void fetch(String url) {
        // Create a new GsonRequest and add it to the queue
        GsonRequest<HotSaleModel> request = new GsonRequest<>(
                url,
                HotSaleModel.class,
                createSuccessListener(),
                createErrorListener()
        );

        RequestManager.getInstance().add(request);
    }


}
