/*
 * Lists outfit videos as rows of thumbnail, title and description, and hands playback to its
 * OnItemClickListener. onBindViewHolder passes each holder to bindItem, which fills the row and
 * makes the thumbnail tappable. A tap reports the row's current adapter position to the listener,
 * then hides that row's thumbnail and play icon until the row is bound again. addItems appends
 * further pages at the end of the shared list.
 */
package com.ss.fashion.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.model.ClothesMixingModel;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.ArrayList;
import java.util.List;

public class ClothesMixingAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this initial list with the caller's list, which is held by
     * reference.
     */
    private List<ClothesMixingModel.ClothesMixingContent> items = new ArrayList<>();
    private OnItemClickListener listener;

    public ClothesMixingAdapter(List<ClothesMixingModel.ClothesMixingContent> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ClothesMixingViewHolder) holder, position);
    }

    public void bindItem(final ClothesMixingViewHolder holder, int position) {
        ClothesMixingModel.ClothesMixingContent content = this.items.get(position);
        holder.titleText.setText(content.getTitle());
        // The description follows a fixed label. A null description appears as the text "null", by
        // Java string concatenation.
        holder.descriptionText.setText("Mô tả: " + content.getDescription());
        // Thumbnails always load from baseUrl.
        holder.thumbnail.setImageURI(Uri.parse(NetworkConfig.baseUrl + content.getThumbnailName()));
        // A row hidden by an earlier tap shows its thumbnail and play icon again when bound.
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the views are hidden and receives the tap-time
                // position, which stays correct even if rows moved after binding.
                listener.onItemClick(holder.getAdapterPosition());
                holder.playIcon.setVisibility(View.INVISIBLE);
                holder.thumbnail.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Only the new range is announced. With 6 rows and 3 new items, rows 6 to 8 are reported as
     * inserted.
     */
    public void addItems(List<ClothesMixingModel.ClothesMixingContent> items) {
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public ClothesMixingViewHolder inflateItemView(ViewGroup parent, int viewType) {
        // The adapter holds no Context, so the inflater takes its context from the parent view.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clothes_mixing, parent, false);
        return new ClothesMixingViewHolder(itemView);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public static class ClothesMixingViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnail;
        TextView titleText;
        TextView descriptionText;
        ImageView playIcon;

        public ClothesMixingViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.clothes_mixing_video_thumbnail);
            titleText = itemView.findViewById(R.id.clothes_mixing_video_title);
            descriptionText = itemView.findViewById(R.id.clothes_mixing_video_description);
            playIcon = itemView.findViewById(R.id.iv_video_icon);
        }
    }
}
