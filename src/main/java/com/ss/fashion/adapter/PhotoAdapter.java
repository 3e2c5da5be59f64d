/*
 * Lists a product's photos as images as wide as the list, loaded by joining the server base URL
 * with each photo name. It reuses SaleImageAdapter's image holder with its own layout, overriding
 * its container size and image scaling when each holder is created. A tap on an image passes its
 * current adapter position to a FilterSpinnerAdapter.OnOptionSelectedListener, if one has been
 * set.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valtatec.R;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProductModel.Photo> photos;
    private FilterSpinnerAdapter.OnOptionSelectedListener listener;

    public PhotoAdapter(Context context, List<ProductModel.Photo> list) {
        this.context = context;
        this.photos = list;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return photos==null? 0 : photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createPhotoViewHolder builds every holder.
        bindPhotoViewHolder((SaleImageAdapter.ImageViewHolder) holder, position);
    }

    public void bindPhotoViewHolder(final SaleImageAdapter.ImageViewHolder holder, final int position) {
        // The image address is plain concatenation, NetworkConfig.baseUrl followed directly by the
        // photo name, with no separator added.
        holder.image.setImageURI(Uri.parse(NetworkConfig.baseUrl + photos.get(position).getPhotoName()));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    // The position is taken at tap time, so it stays right after items are
                    // inserted or removed.
                    listener.onOptionSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setListener(FilterSpinnerAdapter.OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public SaleImageAdapter.ImageViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.best_sale_item_all_product_only_image, parent, false);
        SaleImageAdapter.ImageViewHolder viewHolder = new SaleImageAdapter.ImageViewHolder(view);
        // Replaces the layout's container size with full width and content height.
        viewHolder.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Center-crop fills the frame and trims overflow instead of letterboxing.
        viewHolder.image.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
        return viewHolder;
    }
}
