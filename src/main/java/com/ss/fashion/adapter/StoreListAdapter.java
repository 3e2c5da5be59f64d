/*
 * Binds store rows in a RecyclerView, taking each Store from the search results when that list was
 * given and otherwise from the internal stores list. Each row gets an alternating background, like
 * and dislike counts, address, joined categories, opening hours and a poster. Distance, rating,
 * description, sale info and a group marker are each hidden when their data is missing. A click
 * opens the store list for the store's group when it has a group id above zero, and otherwise the
 * shop detail screen. Both paths pass the colors given to setColors, or black when none were set.
 * addResults appends a further page of search results.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.ShopListByCategoryActivity;
import com.ss.fashion.activity.ViewShopDetailActivity;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.searchmodel.ResultSearch;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {

    private List<Store> stores = new ArrayList<>();
    private Context context;
    /**
     * Set through setColors; while null, the click handler sends "#000000" instead.
     */
    private String headerColor, backgroundColor;
    private List<ResultSearch.Content> searchResults;

    /**
     * The results list is kept by reference and addResults appends into it, so addResults needs a
     * non-null, modifiable list.
     */
    public StoreListAdapter(Context context, List<ResultSearch.Content> searchResults, boolean isFavorite) {
        this.context = context;
        this.searchResults = searchResults;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_list, parent, false);
        StoreViewHolder viewHolder = new StoreViewHolder(view);
        // Marked selected once when the holder is created; a TextView that uses marquee
        // ellipsizing only scrolls while selected.
        viewHolder.tagView.setSelected(true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        Store store;
        // The same choice of source is made in getItemCount, so positions line up with the list
        // being read.
        if (searchResults != null) {
            store = searchResults.get(position).getStore();
        } else {
            store = stores.get(position);
        }

        // Even positions use store_row_color2 and odd ones store_row_color1, so row 0 gets color2
        // and row 1 gets color1.
        holder.itemLayout.setBackgroundColor(position % 2 == 0 ? ResourcesCompat.getColor(context.getResources(),
                R.color.store_row_color2, null) :
                ResourcesCompat.getColor(context.getResources(), R.color.store_row_color1, null));
        holder.likeView.setText(String.valueOf(store.getLike()));
        holder.dislikeView.setText(String.valueOf(store.getDislike()));
        holder.addressView.setText(store.getAddress());
        holder.nameView.setText(store.getStoreName());
        if (store.getCatNames() != null) {
            // For ["Shoes", "Bags"] the loop builds "Shoes - Bags - " and the substring cuts the
            // last three characters to give "Shoes - Bags". An empty list leaves "", the substring
            // throws, and the catch keeps "".
            String categories = "";
            for (String cat : store.getCatNames()) {
                categories += cat + " - ";
            }
            try {
                categories = categories.substring(0, categories.length() - 3);
            } catch (Exception e) {

            }
            holder.tagView.setText(categories);
        }
        holder.openTimeView.setText(store.getOpenTime() + " - " + store.getCloseTime());
        // A blank poster falls back to a bundled drawable; otherwise the poster path is appended
        // to the base URL.
        Uri imageUri = StringUtils.isBlank(store.getPoster()) ? UriUtil.getUriForResourceId(R.drawable.zara) : Uri.parse(NetworkConfig.baseUrl + store.getPoster());
        holder.posterImage.setImageURI(imageUri);
        // Distance appears only for rows that come from search results and carry a distance value.
        if (searchResults != null && store.getDistance() != null) {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(store.getDistance());
        } else {
            holder.distanceView.setVisibility(View.GONE);
        }
        // The rating bar is shown only when NumberUtils reports the rating as numeric, and the
        // value is cast to float for the bar.
        if (NumberUtils.isNumeric(store.getRating())) {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating((float) store.getRating());
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(store.getDescription())) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(store.getDescription());
        }
        // The sale views need isSale equal to 1 and either a positive percentage or non-blank sale
        // text. The percentage wins when both exist, so a value of 20 shows "Sale 20%".
        if (store.getIsSale() == 1 && (store.getSaleValue() > 0 || !StringUtils.isBlank(store.getSaleContent()))) {
            holder.saleAmountView.setVisibility(View.VISIBLE);
            holder.saleTimeView.setVisibility(View.VISIBLE);
            String saleText;
            if (store.getSaleValue() > 0) {
                saleText = "Sale " + store.getSaleValue() + "%";
            } else {
                saleText = store.getSaleContent();
            }
            holder.saleAmountView.setText(saleText);
            holder.saleTimeView.setText(store.getSaleOffRemainTime());
        } else {
            holder.saleAmountView.setVisibility(View.GONE);
            holder.saleTimeView.setVisibility(View.GONE);
        }
        // The group icon is looked up inside the row layout on every bind, not held in the view
        // holder.
        if(store.getGroupId() > 0){
            holder.itemLayout.findViewById(R.id.icon_group).setVisibility(View.VISIBLE);
        }else{
            holder.itemLayout.findViewById(R.id.icon_group).setVisibility(View.GONE);
        }

        // A final copy lets the anonymous click listener read the store bound to this row.
        final Store selectedStore = store;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Stores with a group id open the store list for that group, titled with the
                // store's name or "Faby" when the name is null.
                if(selectedStore.getGroupId() > 0){
                    intent = new Intent(context,ShopListByCategoryActivity.class);
                    intent.putExtra("groupId",selectedStore.getGroupId());
                    intent.putExtra("headerColor",headerColor != null ? headerColor : "#000000");
                    intent.putExtra("backgroundColor", backgroundColor != null ? backgroundColor : "#000000");
                    intent.putExtra("title",selectedStore.getStoreName() != null ? selectedStore.getStoreName() : "Faby");
                    intent.putExtra("filterSortColor","#147cb8");
                }else{
                    intent = new Intent(context, ViewShopDetailActivity.class);
                    // The cast requires the adapter's context to be a BaseActivity. That
                    // activity's own "isHotSale" flag is forwarded, and storeId and the flag are
                    // added only when the store id is above zero.
                    BaseActivity activity = (BaseActivity) context;
                    intent.putExtra("headerColor", headerColor != null ? headerColor : "#000000");
                    intent.putExtra("backgroundColor", backgroundColor != null ? backgroundColor : "#000000");
                    if (selectedStore.getId() > 0) {
                        intent.putExtra("storeId", selectedStore.getId());
                        intent.putExtra("isHotSale", activity.getIntent().getBooleanExtra("isHotSale", false));
                    }
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Must use the same source as onBindViewHolder, or positions would index the wrong list.
        return searchResults != null ? searchResults.size() : stores.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setColors(String headerColor, String backgroundColor) {
        this.headerColor = headerColor;
        this.backgroundColor = backgroundColor;
    }

    /**
     * With 10 results already shown and 5 added, rows 10 to 14 are reported as inserted, so only
     * those rows are bound.
     */
    public void addResults(ArrayList<ResultSearch.Content> results) {
        int positionStart = this.searchResults.size();
        this.searchResults.addAll(results);
        notifyItemRangeInserted(positionStart, results.size());
    }

    /**
     * Looks up every row view once, when the holder is created, so binding does no view searches.
     */
    static class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView likeView, dislikeView, nameView, addressView, distanceView, tagView, openTimeView, descriptionView;
        SimpleDraweeView posterImage;
        LinearLayout itemLayout;
        RatingBar ratingBar;
        TextView saleAmountView, saleTimeView;

        public StoreViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.items);
            posterImage = view.findViewById(R.id.imv_avatar_store);
            addressView = view.findViewById(R.id.tv_store_address);
            ratingBar = view.findViewById(R.id.rt_rating);
            nameView = view.findViewById(R.id.tv_name_store);
            distanceView = view.findViewById(R.id.tv_distance_store);
            tagView = view.findViewById(R.id.tv_tag_store);
            descriptionView = view.findViewById(R.id.tv_description_store);
            openTimeView = view.findViewById(R.id.tv_open_time);
            likeView = view.findViewById(R.id.tv_like);
            dislikeView = view.findViewById(R.id.tv_dislike);
            saleAmountView = view.findViewById(R.id.tv_sale_amount);
            saleTimeView = view.findViewById(R.id.tv_sale_time_left);
        }
    }
}
