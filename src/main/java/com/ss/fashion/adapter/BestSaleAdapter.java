/*
 * Shows a vertical list of best-sale categories, where each row holds a title, a horizontal list
 * of at most 20 of that category's products and a "more" view. Each bind builds a new horizontal
 * layout manager, a new ProductAdapter and a start-gravity snap helper for the row's inner
 * RecyclerView. The two listeners are read only when a click happens, so they can be set before or
 * after the list is shown. Clicks find their data again through the row holder's current adapter
 * position, not the position it was bound at.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatec.R;
import com.ss.fashion.model.BestSaleProductModel;
import com.ss.fashion.utils.DensityUtils;
import com.ss.fashion.utils.GravitySnapHelper;

import java.util.List;

public class BestSaleAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BestSaleProductModel.ResponseContainer> categories;
    private OnCategoryClickListener categoryListener;
    private OnBestSaleProductClickListener productListener;
    /**
     * Holds the inner adapter from the most recent bind; each bind replaces it, so it refers to
     * the last row bound, not to any fixed row.
     */
    private ProductAdapter adapter;
    /**
     * Width in pixels for each inner product item: 150 dp converted once for the screen density,
     * e.g. 300 px at a density of 2.
     */
    private int itemWidth;

    public interface OnCategoryClickListener {
        /**
         * Receives the category id and the row's adapter position when a row's "more" view is
         * tapped.
         */
        void onCategoryClick(int categoryId, int position);
    }

    public interface OnBestSaleProductClickListener {
        void onBestSaleProductClick(BestSaleProductModel.BestSaleProduct bestSaleProductModel);
    }

    public BestSaleAdapter(Context context, List<BestSaleProductModel.ResponseContainer> categories) {
        this.categories = categories;
        this.context = context;
        itemWidth = DensityUtils.dpToPx(context, 150);
    }

    @Override
    public int getItemCount() {
        // A null category list gives an empty list instead of an exception.
        if(categories!=null) {
            return categories.size();
        } else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  holder, int position) {

        // The cast holds because onCreateViewHolder only creates CategoryViewHolder instances.
        bindCategoryViewHolder((CategoryViewHolder) holder, position);
    }

    public void setCategoryListener(OnCategoryClickListener listener) {
        this.categoryListener = listener;
    }

    public void setProductListener(OnBestSaleProductClickListener listener) {
        this.productListener = listener;
    }

    public void bindCategoryViewHolder(final CategoryViewHolder holder, int position) {

        // A null list or a null entry skips all binding, so the row keeps whatever it showed from
        // an earlier bind.
        if(categories!=null && categories.get(position) != null) {
            holder.title.setText(categories.get(position).getCategoryName());

            holder.products.setLayoutManager(new LinearLayoutManager(holder.title.getContext(), LinearLayoutManager.HORIZONTAL, false));

            List<BestSaleProductModel.BestSaleProduct> products = categories.get(position).getBestProductList();

            // subList is a view of the model's list, so inner positions 0 to 19 are also positions
            // in getBestProductList, and the click handler below relies on that.
            if(products.size() > 20) {
                products = products.subList(0,20);
            }

            adapter = new ProductAdapter(
                    context,
                    BestSaleProductModel.ResponseContainer.convert(products),
                    itemWidth,
                    true);
            holder.products.setAdapter(adapter);
            // A recycled holder keeps the fling listener from its last snap helper, and attaching
            // a new SnapHelper throws while one is set, so it is cleared first.
            holder.products.setOnFlingListener(null);

            final GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(holder.products);

            adapter.setClickListener(new ProductAdapter.ProductClickListener() {
                @Override
                public void onProductClick(int position) {

                    if(productListener!=null) {
                        // Example: a tap on inner item 3 in row 2 reports
                        // categories.get(2).getBestProductList().get(3).
                        BestSaleProductModel.BestSaleProduct product = categories.get(holder.getAdapterPosition()).getBestProductList().get(position);
                        productListener.onBestSaleProductClick(product);
                    }
                }
            });

            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(categoryListener!=null) {
                        // The position is read at click time, so rows inserted or removed since
                        // binding still map to the right category.
                        categoryListener.onCategoryClick(categories.get(holder.getAdapterPosition()).getCategoryId(), holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated without being attached, because RecyclerView adds the view itself.
        return new CategoryViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sub_category_best_sale, parent, false));
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        RecyclerView products;
        TextView more;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            products = itemView.findViewById(R.id.rv_products);
            more = itemView.findViewById(R.id.tv_more);
        }
    }
}
