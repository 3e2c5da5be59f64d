/*
 * Lays out a collage of sale products: the first item is large, two thumbnails wide and three
 * tall, and each other item is one thumbnail. When the given total is larger than the number of
 * items shown, the last item carries a "+N" label for the products not shown. Each item shows its
 * product's first photo, or the app icon when the product has none, and the first item also shows
 * a video mark when its product has videos. A tap sends the item's current adapter position to a
 * ProductAdapter.ProductClickListener.
 */
package com.ss.fashion.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.DensityUtils;
import com.ss.fashion.utils.ScreenUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.ArrayList;
import java.util.List;

public class SaleImageAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter {

    private Activity context;
    private List<ProductModel.ProductContent> photos = new ArrayList<>();
    private int thumbWidth;
    private int thumbHeight;
    private int fullHeight;
    private int remainingCount;
    private ProductAdapter.ProductClickListener listener;

    public SaleImageAdapter(Activity context, List<ProductModel.ProductContent> photos, int total) {
        this.context = context;
        this.photos = photos;

        // Example: a 1080 px wide screen gives 360 px thumbnails, so the first item is 720 px
        // wide. At density 2, 130 dp is 260 px tall, so the first item is 780 px tall.
        thumbWidth = ScreenUtils.getScreenWidth() / 3;
        thumbHeight = DensityUtils.dpToPx(context, 130);
        fullHeight = thumbHeight * 3;

        // Example: a total of 12 with 5 items shown gives "+7"; zero or a negative value shows no
        // label.
        remainingCount = total - photos.size();
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    public void setListener(ProductAdapter.ProductClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    public void bindImageViewHolder(final ImageViewHolder holder, final int position) {

        ProductModel.ProductContent productContent = photos.get(position);

        if(position == 0) {
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams(thumbWidth * 2, fullHeight));
            // The label is hidden on every bind because holders are recycled; only the last item
            // turns it back on below.
            holder.remainText.setVisibility(View.GONE);

            // The video list must be non-null for the first item.
            if(productContent.getVideoList().size() > 0) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }

        } else {
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams(thumbWidth, thumbHeight));
            holder.videoIcon.setVisibility(View.GONE);
            holder.remainText.setVisibility(View.GONE);
        }

        if(remainingCount > 0) {
            // With a single item, position 0 is also the last, so it gets both the large size and
            // the label.
            if(position == photos.size() - 1) {
                holder.remainText.setVisibility(View.VISIBLE);
                holder.remainText.setText("+" + remainingCount);
                // The label is sized as one thumbnail and placed over the image.
                holder.remainText.setLayoutParams(new RelativeLayout.LayoutParams(thumbWidth, thumbHeight));
            }
        }

        if(productContent.getPhotoList()!=null && productContent.getPhotoList().size()>0) {
            holder.image.setImageURI(
                    Uri.parse(NetworkConfig.baseUrl + productContent.getPhotoList().get(0).getPhotoName()));
        } else {
            holder.image.setImageURI(com.facebook.common.util.UriUtil.getUriForResourceId(R.mipmap.ic_launcher));
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    // The position is taken at tap time, so it stays right after items shift.
                    listener.onProductClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_all_product_only_image, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * PhotoAdapter also uses this holder with its own layout and resizes the container, so every
     * id looked up here must exist in both layouts.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        TextView remainText;
        RelativeLayout container;
        ImageView videoIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_product_image);
            remainText = itemView.findViewById(R.id.tv_photo_remain);
            videoIcon = itemView.findViewById(R.id.thumbnail_video_id);
            container = itemView.findViewById(R.id.rl_image_container);
        }
    }
}
