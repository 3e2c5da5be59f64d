/*
 * Lists hot-sale offers in a RecyclerView, one card per entry. Each card shows the discount, the
 * remaining time, store details and a sale image, with images loaded from paths joined onto
 * NetworkConfig.baseUrl. Tapping a card opens either a category listing or a single shop's detail
 * screen, depending on whether the entry has a group id. The adapter keeps the list it was given
 * and grows it through addItems.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.ShopListByCategoryActivity;
import com.ss.fashion.activity.ViewShopDetailActivity;
import com.ss.fashion.model.HotSaleModel.HotSaleContent;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HotSaleAdapter extends RecyclerView.Adapter<HotSaleAdapter.HotSaleViewHolder> {
    private Context context;
    private List<HotSaleContent> items = new ArrayList<>();

    private SimpleDateFormat dateFormat;

    public HotSaleAdapter(Context context, List<HotSaleContent> hotSaleList) {
        // Keeps the caller's list itself, so addItems later appends to that same list.
        this.items = hotSaleList;
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    }

    @Override
    public HotSaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HotSaleViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(HotSaleViewHolder holder, final int position) {
        final HotSaleContent hotSaleContent = items.get(position);

        // A positive value is shown with a percent sign; for example, 15.0 becomes "15.0 %".
        // INVISIBLE, unlike the GONE used for the time below, keeps the badge's space in the
        // layout.
        if (hotSaleContent.getSaleValue() > 0.0) {
            holder.saleAmountText.setText(hotSaleContent.getSaleValue() + " %");
            holder.saleAmountText.setVisibility(View.VISIBLE);
        } else {
            holder.saleAmountText.setVisibility(View.INVISIBLE);
        }

        // Blank remaining-time text removes the view from the layout entirely.
        if (!StringUtils.isBlank(hotSaleContent.getSaleRemainingTime())) {
            holder.saleTimeText.setVisibility(View.VISIBLE);
            holder.saleTimeText.setText(hotSaleContent.getSaleRemainingTime());
        } else {
            holder.saleTimeText.setVisibility(View.GONE);
        }

        holder.storeAddressText.setText(hotSaleContent.getStoreAddress());
        holder.saleDescriptionText.setText(hotSaleContent.getContent());

        // The colon separates the store name from a description shown after it. With no
        // description, the name stands alone.
        if (!StringUtils.isBlank(hotSaleContent.getContent())) {
            holder.storeNameText.setText(hotSaleContent.getStoreName() + ":");
        } else {
            holder.storeNameText.setText(hotSaleContent.getStoreName());
        }

        // Poster and sale photo are server paths appended directly to the base URL.
        holder.storeAvatar.setImageURI(NetworkConfig.baseUrl + hotSaleContent.getStorePoster());

        holder.saleImage.setImageURI(NetworkConfig.baseUrl + hotSaleContent.getSalePhoto());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The entry is looked up at click time using the position captured at bind time. A
                // group id above 0 opens the category list for that group, styled with one fixed
                // color and titled with the store name. Otherwise the store's detail screen opens
                // by storeId.
                if (items.get(position).getGroupId() > 0) {
                    //navigate to shop in category wall
                    intent = new Intent(context, ShopListByCategoryActivity.class);
                    intent.putExtra("groupId", items.get(position).getGroupId());
                    intent.putExtra("filterSortColor", "#147cb8");
                    intent.putExtra("headerColor", "#147cb8");
                    intent.putExtra("backgroundColor", "#147cb8");
                    intent.putExtra("title", items.get(position).getStoreName());
                    intent.putExtra("isSale", true);
                } else {
                    //navigate to shop detail
                    intent = new Intent(context, ViewShopDetailActivity.class);
                    intent.putExtra("storeId", items.get(position).getStoreId());
                }
                // Set on the intent of both branches before the activity starts.
                intent.putExtra("isHotSale", true);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * New entries go after the existing ones: with 10 items, adding 5 notifies an insertion at
     * positions 10 to 14.
     */
    public void addItems(List<HotSaleContent> list) {
        int prevCount = items.size();
        items.addAll(list);
        notifyItemRangeInserted(prevCount, list.size());
    }

    public HotSaleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_sale_product, parent, false);
        return new HotSaleViewHolder(v);
    }

    /**
     * Non-static inner holder that looks up the card's views once, so bindItem only sets content
     * and the click handler.
     */
    class HotSaleViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView saleImage;
        TextView saleAmountText;
        TextView saleTimeText;
        TextView saleDescriptionText;
        SimpleDraweeView storeAvatar;
        TextView storeNameText;
        TextView storeAddressText;
        CardView card;

        HotSaleViewHolder(View itemView) {
            super(itemView);
            saleImage = itemView.findViewById(R.id.iv_sale_image);
            saleAmountText = itemView.findViewById(R.id.tv_sale_amount);
            saleTimeText = itemView.findViewById(R.id.tv_sale_time_left);
            saleDescriptionText = itemView.findViewById(R.id.tv_sale_description);
            storeAvatar = itemView.findViewById(R.id.circular_avatar);
            storeNameText = itemView.findViewById(R.id.tv_detail_name_store);
            storeAddressText = itemView.findViewById(R.id.tv_local_store_detail);
            card = itemView.findViewById(R.id.items);
        }
    }
}
