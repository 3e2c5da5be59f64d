/*
 * Shows a product's images in a RecyclerView, with an "add" tile first and one removable thumbnail
 * per image after it. The constructor inserts a null entry at the front of the caller's list so
 * that list positions and row positions stay the same. The add tile and each remove button report
 * to the ImageListener; addImage appends a new image, and a remove tap drops its image from the
 * list and the view.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ImageViewHolder> {

    private Context context;
    /**
     * The same list the caller passed in, so the caller sees the inserted null and every later
     * addition and removal.
     */
    private List<Uri> images;
    private ImageListener listener;

    public ProductImageAdapter(Context context, List<Uri> images,
                               ImageListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
        // Position 0 is reserved for the "add" tile
        this.images.add(0, null);
    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        ImageView removeButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            removeButton = itemView.findViewById(R.id.iv_remove);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the add tile; every other position is an image.
        return position == 0 ? 0 : 1;
    }

    @Override
    public ProductImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_add, parent, false);
            // The add tile's click is wired when its view is created, since that row never
            // changes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick();
                }
            });
        } else {
            view = inflater.inflate(R.layout.item_product_image, parent, false);
        }
        return new ImageViewHolder(view);
    }


    public void addImage(Uri uri) {
        images.add(uri);
        // New images always go at the end, after the add tile and any existing images.
        notifyItemInserted(images.size() - 1);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        bindImage(holder, position);
    }

    public void bindImage(final ImageViewHolder holder, int position) {
        // Position 0 is the add tile, which has no image or remove button to bind.
        if (position != 0) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because earlier removals shift the rows
                    // after them, so the bound position may no longer be right.
                    int pos = holder.getAdapterPosition();
                    // A second tap while the row is being removed finds no position.
                    if (pos == RecyclerView.NO_POSITION) return;
                    // The listener is told before the entry is removed, so it gets the Uri that
                    // was shown.
                    listener.onRemoveClick(images.get(pos));
                    images.remove(pos);
                    notifyItemRemoved(pos);
                }
            });
            // The result of this check is not used
            if (!images.get(position).toString().contains("http")) {
                images.get(position).toString().contains("https");
            }
            // Fresco's SimpleDraweeView loads the image from the Uri, whether local or remote.
            holder.image.setImageURI(images.get(position));
        }
    }

    public interface ImageListener {
        void onAddClick();

        void onRemoveClick(Uri imageUrl);
    }
}
