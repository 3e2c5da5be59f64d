/*
 * Lays out a category's promotions as fixed-size image tiles, wider for videos, each with an
 * optional link to the store it promotes. onBindViewHolder hands each holder to bindCategory,
 * which sets the tile sizes, the image URL and the click handlers. Taps on the image or on the
 * video icon go to the listener registered with setOnPromotionClickListener, while the "go to
 * shop" text opens ViewShopDetailActivity directly. The tile sizes are converted from dp once in
 * the constructor and reused for every row.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.ViewShopDetailActivity;
import com.ss.fashion.model.response.store.CatListResponse;
import com.ss.fashion.utils.DensityUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.List;

public class CategoryImageAdapter extends RecyclerView.Adapter {


    private List<CatListResponse.Contents.PromotionList> promotions;
    private Context context;
    /**
     * Stays null until setOnPromotionClickListener is called. Until then, image and icon taps do
     * nothing.
     */
    private CategoryImageAdapter.OnPromotionClickListener listener;

    /**
     * Pixel sizes from DensityUtils.dpToPx: 250 dp wide for video tiles, 100 dp for others, and
     * 180 dp high for both.
     */
    private int videoWidth;
    private int normalWidth;
    private int itemHeight;

    public CategoryImageAdapter(Context context, List<CatListResponse.Contents.PromotionList> promotions) {
        this.context = context;
        this.promotions = promotions;
        normalWidth = DensityUtils.dpToPx(context, 100.0F);
        videoWidth = DensityUtils.dpToPx(context, 250.0F);
        itemHeight = DensityUtils.dpToPx(context, 180.0F);
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return inflateCategoryView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void setOnPromotionClickListener(OnPromotionClickListener listener) {
        this.listener = listener;
    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {
        // The promotion is looked up at tap time through getAdapterPosition, so a recycled or
        // moved holder reports the promotion it currently shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPromotionClick(promotions.get(holder.getAdapterPosition()));
                }
            }
        });
        holder.videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPromotionClick(promotions.get(holder.getAdapterPosition()));
                }
            }
        });
        // The type is compared case-sensitively, so only exactly "video" gets the wide tile. Video
        // tiles load the thumbnail name, and all other types load the promotion's name.
        if ("video".equals(promotions.get(position).getType())) {
            holder.videoIcon.setVisibility(View.VISIBLE);
            // Fresh layout params are set on every bind, so a recycled tile that switches between
            // video and normal takes the new width.
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams(videoWidth, itemHeight));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The shop label is kept below the image and given the same width as the tile.
            params.addRule(RelativeLayout.BELOW, R.id.iv_category_image);
            holder.gotoShop.setLayoutParams(params);
            holder.image.setImageURI(NetworkConfig.baseUrl + promotions.get(position).getThumbnailName());
        } else {
            holder.videoIcon.setVisibility(View.GONE);
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams(normalWidth, itemHeight));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(normalWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.iv_category_image);
            holder.gotoShop.setLayoutParams(params);
            holder.image.setImageURI(NetworkConfig.baseUrl + promotions.get(position).getName());
        }
        // Only a store id greater than zero shows the link. Zero or a negative id hides it.
        if(promotions.get(position).getLinkStoreId() > 0){
            holder.gotoShop.setVisibility(View.VISIBLE);
            holder.gotoShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewShopDetailActivity.class);
                    // The store id is read from the bind-time position captured by the handler.
                    intent.putExtra("storeId", promotions.get(position).getLinkStoreId());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.gotoShop.setVisibility(View.GONE);
        }
    }

    public CategoryViewHolder inflateCategoryView(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.category_image_items, parent, false);
        return new CategoryViewHolder(v);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        ImageView videoIcon;
        TextView gotoShop;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_category_image);
            videoIcon = itemView.findViewById(R.id.iv_video_icon);
            gotoShop = itemView.findViewById(R.id.tv_goto_shop);
        }
    }

    /**
     * Receives the promotion object itself rather than its position.
     */
    public interface OnPromotionClickListener {
        public void onPromotionClick(CatListResponse.Contents.PromotionList promotion);
    }
}
