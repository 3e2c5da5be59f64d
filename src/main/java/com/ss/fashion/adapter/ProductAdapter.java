/*
 * Displays product cards in a RecyclerView in either a grid or a list layout, chosen by gridMode
 * when each view holder is created. Each bind fills in the name, an optional store badge, the
 * description, the price or sale details and the first photo, all read from a products list that
 * the adapter shares with the caller. updateProducts extends that list page by page. When long
 * click is off, taps go to the click listener; when it is on, taps do nothing and long presses go
 * to the long-click listener. Both listeners receive the holder's current adapter position.
 */
package com.ss.fashion.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.model.searchmodel.ProductModel.ProductViewModel;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.DensityUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private final int fixedViewType = 1001;

    private Context         context;
    private int             spanCount;
    private int             itemWidth;
    private int             thumbSize;
    private int             thumbMaxSize;
    /**
     * Read both when creating holders and when binding. A holder keeps the grid or list layout it
     * was inflated with even after setGridMode changes this flag.
     */
    private boolean         gridMode = true;
    private boolean         showStore = false;
    private boolean         enableLongClick;
    private ProductClickListener    clickListener;
    private ProductLongClickListener longClickListener;

    /**
     * Each constructor replaces this empty list with the caller's list, so the adapter and the
     * caller share one list.
     */
    private List<ProductViewModel> products = new ArrayList<>();

    static public class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView               productImage;
        TextView                productNameText, priceText, salePriceText, descriptionText, saleDescriptionText, saleTimeLeftText, saleValueText;
        TextView                storeNameText;
        SimpleDraweeView        storeAvatar;
        SwipeLayout             swipeLayout;
        LinearLayout            deleteLayout;

        CardView                cardView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.iv_product_image);
            productNameText = itemView.findViewById(R.id.tv_product_name);
            priceText = itemView.findViewById(R.id.tv_product_price);
            salePriceText = itemView.findViewById(R.id.tv_product_sale_price);
            descriptionText = itemView.findViewById(R.id.tv_product_description);
            saleDescriptionText = itemView.findViewById(R.id.tv_product_sale_description);
            saleTimeLeftText = itemView.findViewById(R.id.tv_sale_time_left);
            saleValueText = itemView.findViewById(R.id.tv_sale_value);
            cardView = itemView.findViewById(R.id.card_view_product_store);
            swipeLayout = itemView.findViewById(R.id.swipe);
            deleteLayout = itemView.findViewById(R.id.delete);
            storeNameText = itemView.findViewById(R.id.tv_store_name);
            storeAvatar = itemView.findViewById(R.id.circular_avatar);
        }
    }

    /**
     * A nonzero itemWidth makes createProductViewHolder give each row that fixed width.
     * enableLongClick stays false, so cards respond to plain clicks.
     */
    public ProductAdapter(Context context, List<ProductViewModel> products, int itemWidth, boolean showStore) {
        this.context = context;
        this.products = products;
        this.itemWidth = itemWidth;

        this.thumbSize = DensityUtils.dpToPx(context, 130);
        this.thumbMaxSize = thumbSize * 3;
        this.showStore = showStore;
    }

    /**
     * Leaves showStore false and itemWidth at zero. Rows keep their layout's width, and in grid
     * mode the store name and avatar are hidden.
     */
    public ProductAdapter(Context context, List<ProductViewModel> products,  boolean enableLongClick, int spanCount) {
        this.context = context;
        this.products = products;
        this.enableLongClick = enableLongClick;
        this.spanCount = spanCount;

        this.thumbSize = DensityUtils.dpToPx(context, 130);
        this.thumbMaxSize = thumbSize * 3;
    }

    /**
     * Does the same as the constructor above and also sets showStore.
     */
    public ProductAdapter(Context context, List<ProductViewModel> products,  boolean enableLongClick, int spanCount, boolean showStore) {
        this.context = context;
        this.products = products;
        this.enableLongClick = enableLongClick;
        this.spanCount = spanCount;

        this.thumbSize = DensityUtils.dpToPx(context, 130);
        this.thumbMaxSize = thumbSize * 3;
        this.showStore = showStore;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    // Appends the next page of products and notifies the inserted range
    public void updateProducts(Context context, List<ProductModel.ProductViewModel> products, boolean enableLongClick, int spanCount, boolean showStore){
        this.context = context;

        // start is the size before the append. For example, 20 existing products plus 10 new ones
        // notify inserted positions 20 to 29.
        int start =  this.products.size();
        Logger.debug("start: " + start+"aa"+products.size());
        // In this method, products is the new page and this.products is the shared list, which the
        // caller sees growing.
        this.products.addAll(products);
        // These settings apply to rows bound from now on; rows already on screen keep what they
        // were bound with, because only the inserted range is notified.
        this.enableLongClick = enableLongClick;
        this.spanCount = spanCount;
        this.thumbSize = DensityUtils.dpToPx(context, 130);
        this.thumbMaxSize = thumbSize * 3;
        this.showStore = showStore;
        notifyItemRangeInserted(start,products.size() );
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        bindProductView((ProductViewHolder) rawHolder, position);
    }

    public void bindProductView(final ProductViewHolder holder, int position) {
        // Some layouts have no SwipeLayout, hence the null check. Where one exists, swiping is
        // turned off for every product card.
        if(holder.swipeLayout != null){
            holder.swipeLayout.setSwipeEnabled(false);
        }

        ProductViewModel p = products.get(position);

        holder.productNameText.setText(p.getProductName());
        // The store views are changed only in grid mode. In list mode they stay as the inflated
        // layout has them.
        if (showStore && gridMode){
            holder.storeNameText.setVisibility(View.VISIBLE);
            holder.storeAvatar.setVisibility(View.VISIBLE);
            holder.storeNameText.setText(p.getStoreName());
            if (p.getStorePhoto()!=null)
            holder.storeAvatar.setImageURI(Uri.parse(NetworkConfig.baseUrl + p.getStorePhoto()));
        }else if (gridMode){
            holder.storeNameText.setVisibility(View.GONE);
            holder.storeAvatar.setVisibility(View.GONE);
        }

        if (holder.descriptionText != null)
            holder.descriptionText.setText(p.getDescription() );

        // isSale is numeric, and any nonzero value counts as on sale.
        if (p.isSale() != 0) {

            holder.saleValueText.setVisibility(View.VISIBLE);
            // The label may still be hidden from a cheap product that this card showed before.
            holder.priceText.setVisibility(View.VISIBLE);
            // A sale value of zero or less shows only the bare label and the regular price, with
            // no percentage and no sale price.
            if (p.getSaleValue() > 0) {
                // The "##.#" pattern drops a zero decimal. For example, 25.0 becomes "25" and 12.5
                // becomes "12.5", so the label reads "Sale" with "25 %" on the next line.
                String valueDecimalFormat = new DecimalFormat("##.#").format(p.getSaleValue());
                String showTextSaleValue = valueDecimalFormat + " %";
                holder.saleValueText.setText("Sale" + "\n" + showTextSaleValue);
                holder.salePriceText.setVisibility(View.VISIBLE);
                // Groups thousands and keeps at most one decimal, using the default locale's
                // separators. For example, 1250000 becomes "1,250,000".
                String saleValueDecimal = new DecimalFormat("###,###.#").format(p.getSaleOffPrice());
                String showSaleValueDecimal = saleValueDecimal + " " + "\u0111";
                holder.salePriceText.setText(showSaleValueDecimal);
                String formattedDecimal = new DecimalFormat("###,###.#").format(p.getPrice());
                Spannable spannable = new SpannableString(formattedDecimal);

                // The strikethrough covers the whole regular price text, which is shown next to
                // the sale price.
                spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), 0);
                holder.priceText.setText(spannable);
            } else {
                holder.salePriceText.setVisibility(View.GONE);
                holder.saleValueText.setText("Sale");
                holder.priceText.setText(NumberUtils.formatNumber(p.getPrice()) + " " + "\u0111");
            }
            // Only some layouts have a sale description view, so it is null-checked.
            if (holder.saleDescriptionText != null) {
                if (StringUtils.isBlank(p.getSaleDescription())) {
                    holder.saleDescriptionText.setVisibility(View.GONE);
                } else {
                    holder.saleDescriptionText.setVisibility(View.VISIBLE);
                    holder.saleDescriptionText.setText(p.getSaleDescription());
                }
            }

            // Show the number of days left in the sale period
            if (!StringUtils.isBlank(p.getSaleStartDate()) && !StringUtils.isBlank(p.getSaleEndDate())) {
                holder.saleTimeLeftText.setVisibility(View.VISIBLE);
                String start = p.getSaleStartDate();
                String end = p.getSaleEndDate();
                // Both dates have to parse with this pattern, or a ParseException hides the
                // days-left text. The count comes from AppUtils.daysBetween, measured from the
                // current time to the end date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    Date startDate = sdf.parse(start);
                    Date endDate = sdf.parse(end);
                    long diffDays = AppUtils.daysBetween(new Date(), endDate);
                    holder.saleTimeLeftText.setText("Còn " + diffDays + " ngày");
                } catch (ParseException e) {
                    holder.saleTimeLeftText.setVisibility(View.GONE);
                }
            } else {
                holder.saleTimeLeftText.setVisibility(View.GONE);
            }
        } else {
            // A product that is not on sale hides every sale view, so a recycled card shows
            // nothing from a previous sale product.
            holder.saleValueText.setVisibility(View.GONE);
            if (holder.saleDescriptionText != null)
                holder.saleDescriptionText.setVisibility(View.GONE);
            holder.salePriceText.setVisibility(View.GONE);
            holder.saleTimeLeftText.setVisibility(View.GONE);
            // A price of 10 or less hides the price label. For example, 10 is hidden and 11 is
            // shown.
            if (p.getPrice() > 10) {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(NumberUtils.formatNumber(p.getPrice()) + " " + "\u0111");
            } else {
                holder.priceText.setVisibility(View.GONE);
            }
        }


        // Only the first photo is used. An empty or null photo list shows a bundled default
        // drawable.
        if (p.getPhotoList() != null && p.getPhotoList().size() > 0) {
            holder.productImage.setImageURI(Uri.parse(NetworkConfig.baseUrl + p.getPhotoList().get(0).getPhotoName()));
        } else {
            holder.productImage.setImageURI(com.facebook.common.util.UriUtil.getUriForResourceId(R.drawable.faby_product_default));
        }

        if (enableLongClick) {
            // The empty click handler replaces any click handler a recycled card still has.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Returning true consumes the long press, so the card does not also register a click.
            holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null)
                        longClickListener.onProductLongClick(holder.getAdapterPosition());
                    return true;
                }
            });
        } else {
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onProductClick(holder.getAdapterPosition());
                }
            });
        }
    }

    public void setClickListener(ProductClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(ProductLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Affects only holders created after this call, because the layout is picked at inflation
     * time.
     */
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(gridMode ? R.layout.item_all_product_grid : R.layout.item_all_product_list, parent, false);
        // An itemWidth of zero, which the spanCount constructors leave in place, keeps the
        // layout's own width. Otherwise the width is fixed and the height wraps the content.
        if (itemWidth!= 0){
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ProductViewHolder(view);
    }



    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Returns the shared list itself, so any change made through it needs a matching notify call.
     */
    public List<ProductViewModel> getProducts () {
        return products;
    }

    public interface ProductLongClickListener{
        void onProductLongClick(int position);
    }

    public interface ProductClickListener{
        void onProductClick(int position);
    }
}
