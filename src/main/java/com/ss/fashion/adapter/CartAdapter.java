/*
 * Shows cart products in a RecyclerView whose rows can be swiped to reveal a delete button; a null
 * entry in the list is drawn as a loading row instead. A scroll listener asks the
 * OnLoadMoreListener for another page once the last visible row comes within loadMoreThreshold of
 * the end, then stays quiet until finishLoading is called. The plus and minus buttons change the
 * bound product's quantity in place, report it to the OnQuantityChangeListener and refresh the
 * row's amount line. addProducts, removeProduct and clearProducts change the same list and send
 * the matching notifications.
 */
package com.ss.fashion.adapter;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.model.cart.CartDetailResponse;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.List;

public class CartAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private com.ss.fashion.activity.BaseActivity activity;
    /**
     * Kept by reference, so the caller's list and this adapter always see the same contents.
     * Quantity clicks and add, remove and clear all change it in place.
     */
    private List<CartDetailResponse.Product> products;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Set when a page is requested and cleared only by finishLoading, so at most one loadMore call
     * is outstanding at a time.
     */
    private boolean loading;
    private int totalItemCount, lastVisibleItem;
    private final int typeItem = 0;
    private final int typeLoading = 1;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int loadMoreThreshold = 5;
    private OnDeleteListener deleteListener;
    private OnQuantityChangeListener quantityListener;
    private GenericDraweeHierarchy placeholderHierarchy;

    /**
     * While true, scrolling never asks for more pages; the shown code only sets it to false.
     */
    private boolean noMoreData = false;

    public CartAdapter(final com.ss.fashion.activity.BaseActivity activity, List<CartDetailResponse.Product> products, RecyclerView recyclerView) {
        this.activity = activity;
        this.products = products;
        // The RecyclerView must already have a LinearLayoutManager, or this cast fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 20 rows and the last visible row at position 15, 20 <= 15 + 5
                // holds, so a page is requested if nothing is loading and noMoreData is false.
                if (!loading && totalItemCount <= lastVisibleItem + loadMoreThreshold && !noMoreData) {
                    if (loadMoreListener != null) {
                        loadMoreListener.loadMore();
                    }
                    // Set even when no listener is registered, so scrolling stops asking until
                    // finishLoading runs.
                    loading = true;
                }
            }
        });

        // Built once and given to the image view of every loading row: a placeholder drawable,
        // centred scaling and a progress bar drawable.
        placeholderHierarchy = GenericDraweeHierarchyBuilder.newInstance(activity.getResources())
                .setPlaceholderImage(R.drawable.image_loading_holder)
                .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER)
                .setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable())
                .build();

    }






    @Override
    public int getItemCount() {
        // Null entries count as rows because they become loading rows.
        return products == null ? 0 : products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null product marks a loading row, which onCreateViewHolder turns into a
        // LoadingViewHolder.
        return products.get(position) == null ? typeLoading : typeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_cart, parent, false);

            return new CartItemViewHolder(itemView);
        } else if (viewType == typeLoading) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            ((SimpleDraweeView)itemView.findViewById(R.id.imv_avatar_store)).setHierarchy(placeholderHierarchy);
            return new LoadingViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CartItemViewHolder) {
            final CartItemViewHolder holder = (CartItemViewHolder) viewHolder;
            final CartDetailResponse.Product product = products.get(position);
            // PullOut slides the hidden delete view in beside the row content as the row is
            // swiped.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            // All three click listeners are set again on every bind, so a recycled view acts on
            // the product and position it is showing now.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteListener.onDelete(position);
                }
            });

            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new quantity starts from the number currently on screen, not from the
                    // product field, and is then written back to the product.
                    int currentQuantity = Integer.parseInt(holder.quantityText.getText().toString());
                    currentQuantity++;
                    holder.quantityText.setText("" + currentQuantity);
                    product.setQuantity(currentQuantity);

                    // The amount line is rebuilt only when a quantity listener is registered;
                    // without one, the quantity text and product still change but the amount stays
                    // as it was.
                    if (quantityListener != null) {
                        quantityListener.onQuantityChanged(position, currentQuantity);
                        double currentPrice;
                        // fabyCost is the unit price when it is set and positive; otherwise the
                        // regular price is used, as in the bind code below.
                        if (product.getFabyCost() != null && product.getFabyCost() > 0) {
                            currentPrice = product.getFabyCost();
                        } else {
                            currentPrice = product.getPrice();
                        }
                        String amountStr = product.getQuantity() + " x " + NumberUtils.formatNumber(currentPrice)
                                + " = " + NumberUtils.formatNumber(currentPrice * product.getQuantity()) + " đ";
                        holder.productAmount.setText(amountStr);
                    }
                }
            });

            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentQuantity = Integer.parseInt(holder.quantityText.getText().toString());
                    // Quantity never drops below zero: at 0 a tap changes nothing and no callback
                    // is sent.
                    if (currentQuantity > 0) {
                        currentQuantity--;
                        holder.quantityText.setText("" + currentQuantity);
                        product.setQuantity(currentQuantity);

                        if (quantityListener != null) {
                            quantityListener.onQuantityChanged(position, currentQuantity);
                            double currentPrice;
                            if (product.getFabyCost() != null && product.getFabyCost() > 0) {
                                currentPrice = product.getFabyCost();
                            } else {
                                currentPrice = product.getPrice();
                            }
                            String amountStr = product.getQuantity() + " x " + NumberUtils.formatNumber(currentPrice)
                                    + " = " + NumberUtils.formatNumber(currentPrice * product.getQuantity()) + " đ";
                            holder.productAmount.setText(amountStr);
                        }
                    }
                }
            });

            //set content
            if (StringUtils.isBlank(product.getProductPhoto())) {
                holder.productImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.zara));
            } else {
                // A non-blank photo value is a path appended to NetworkConfig.baseUrl; a blank one
                // shows a bundled drawable instead.
                holder.productImage.setImageURI(Uri.parse(NetworkConfig.baseUrl + product.getProductPhoto()));
            }
            holder.productName.setText(product.getProductName());
            holder.storeName.setText(product.getStoreName());
            holder.productNote.setText(product.getNote());
            holder.quantityText.setText("" + product.getQuantity());

            CharSequence discountPrice;
            // With a positive sale price, productPrice shows the sale price with the "đ" suffix
            // and productSalePrice shows the regular price struck through, with no suffix.
            // Otherwise productPrice is hidden and productSalePrice shows the regular price with
            // the suffix.
            if (product.getSalePrice() != null && product.getSalePrice() > 0) {
                holder.productPrice.setVisibility(View.VISIBLE);
                holder.productPrice.setText(NumberUtils.formatNumber(product.getSalePrice()) + " đ");
                discountPrice = NumberUtils.formatNumber(product.getPrice()) + "";
                SpannableString spanString = new SpannableString(discountPrice);
                spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), 0);
                discountPrice = spanString;

            } else {
                holder.productPrice.setVisibility(View.GONE);
                discountPrice = NumberUtils.formatNumber(product.getPrice()) + " đ";
            }
            holder.productSalePrice.setText(discountPrice);


            // The extra labelled price line is shown only for a positive fabyCost and is hidden
            // otherwise, so recycled rows do not keep an old value.
            if (product.getFabyCost() != null && product.getFabyCost() > 0) {
                holder.fabyPrice.setVisibility(View.VISIBLE);
                holder.fabyPrice.setText("Giá Faby: " + NumberUtils.formatNumber(product.getFabyCost()) + " đ");
            } else {
                holder.fabyPrice.setVisibility(View.GONE);
            }
            double currentPrice;
            if (product.getFabyCost() != null && product.getFabyCost() > 0) {
                currentPrice = product.getFabyCost();
            } else {
                currentPrice = product.getPrice();
            }
            // Example: quantity 2 with fabyCost 150000 gives "2 x " + formatted 150000 + " = " +
            // formatted 300000 + " đ".
            String amountStr = product.getQuantity() + " x " + NumberUtils.formatNumber(currentPrice)
                    + " = " + NumberUtils.formatNumber(currentPrice * product.getQuantity()) + " đ";
            holder.productAmount.setText(amountStr);
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    public void setQuantityListener(OnQuantityChangeListener listener) {
        this.quantityListener = listener;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void addProducts(List<CartDetailResponse.Product> productList) {
        // New items go after the existing ones. Example: 10 rows plus 5 new gives an insertion at
        // 10 with a count of 5.
        int beginAdded = products.size();
        for (int i = 0; i < productList.size(); i++) {
            products.add(productList.get(i));
        }
        notifyItemRangeInserted(beginAdded, productList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearProducts() {
        this.products.clear();
        // Every row is invalidated, because no range is left to describe after a clear.
        notifyDataSetChanged();
    }

    public void finishLoading() {
        this.loading = false;
    }


    public List<CartDetailResponse.Product> getProducts() {
        return products;
    }

    /**
     * Holds the views of one cart row, looked up once when the row is inflated.
     */
    static class CartItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView productImage;
        TextView productName, storeName, productPrice, quantityText, plusButton, minusButton, productSalePrice, fabyPrice, productAmount, productNote;
        SwipeLayout swipeLayout;
        LinearLayout deleteButton;

        public CartItemViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.imv_avatar_product);
            productName = itemView.findViewById(R.id.tv_product_name);
            storeName = itemView.findViewById(R.id.tv_store_name);
            productPrice = itemView.findViewById(R.id.tv_product_price);
            quantityText = itemView.findViewById(R.id.tv_qty);
            plusButton = itemView.findViewById(R.id.tv_plus);
            minusButton = itemView.findViewById(R.id.tv_minus);
            swipeLayout = itemView.findViewById(R.id.swipe);
            deleteButton = itemView.findViewById(R.id.delete);
            productSalePrice = itemView.findViewById(R.id.tv_product_sale_price);
            fabyPrice = itemView.findViewById(R.id.tv_faby_price);
            productAmount = itemView.findViewById(R.id.tv_product_amount);
            productNote = itemView.findViewById(R.id.tv_product_note);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    public void removeProduct(int position) {
        // A position at or past the end, or an empty or null list, leaves everything unchanged.
        if (products != null && products.size() != 0  && position < products.size()) {
            products.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one are rebound, so their click listeners pick up their new,
            // shifted positions.
            notifyItemRangeChanged(position, getItemCount());
        }
    }

    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    public interface OnQuantityChangeListener {
        public void onQuantityChanged(int position, int quantity);
    }

    public interface OnLoadMoreListener {
        public void loadMore();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
