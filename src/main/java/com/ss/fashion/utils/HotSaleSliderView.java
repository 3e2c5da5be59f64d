/*
 * Slide for the hot-sale banner that shows a description, a store name and a round avatar on top
 * of the main slide image.
 */
package com.ss.fashion.utils;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.utils.network.NetworkConfig;

/**
 * This is a slider with a description TextView.
 */
public class HotSaleSliderView extends com.daimajia.slider.library.SliderTypes.BaseSliderView {

    private String storeName;
    private String salePhoto;

    public HotSaleSliderView(Context context) {
        super(context);
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setSalePhoto(String salePhoto) {
        this.salePhoto = salePhoto;
    }

    /**
     * Builds a new view from hot_sale_slider on every call, so setStoreName and setSalePhoto must
     * be called before the slider asks for it; the avatar URL is NetworkConfig.baseUrl followed by
     * salePhoto, and bindEventAndShow hands the root and main image view back to the base class.
     */
    @Override
    public View getView() {

        View v = LayoutInflater.from(getContext()).inflate(R.layout.hot_sale_slider, null);
        SimpleDraweeView target = v.findViewById(R.id.daimajia_slider_image);
        TextView description = v.findViewById(R.id.description);
        description.setText(getDescription());

        TextView nameStore = v.findViewById(R.id.tv_detail_name_store);
        nameStore.setText(storeName);

        SimpleDraweeView avatar = v.findViewById(R.id.circular_avatar);
        avatar.setImageURI(Uri.parse(NetworkConfig.baseUrl + salePhoto));
        bindEventAndShow(v, target);

        return v;
    }
}
