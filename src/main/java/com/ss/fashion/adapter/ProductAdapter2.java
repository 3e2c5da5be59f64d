/*
 * Binds a store's products as cards showing name, price, sale badge, sale description, days left
 * and first photo. In store-manager mode a tap opens ShopProductActivity for a result through the
 * set fragment, a long press starts a drag that reorders the list by swapping entries, and the
 * delete and clone buttons show only while editing. Outside that mode a tap goes to the product
 * click listener. The holder's onStartOpen turns editing on and reports loading; onStartClose
 * stamps a time, reports the current product order and posts a message. When that message arrives
 * five seconds later, the handler turns editing off only if no newer open or close has happened
 * since.
 */
package com.ss.fashion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.valtatec.R;
import com.valtatec.helper.DragStartListener;
import com.valtatec.helper.ItemTouchAdapter;
import com.valtatec.helper.ItemTouchViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.ShopProductActivity;
import com.ss.fashion.model.searchmodel.ProductModel;
import com.ss.fashion.utils.AppUtils;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProductAdapter2 extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter implements ItemTouchAdapter {

    private Activity activity;
    private List<ProductModel.ProductContent> products = new ArrayList<>();
    /**
     * Picks the grid layout in createProductViewHolder when true, otherwise the list layout.
     */
    private boolean gridMode = true;
    private boolean isStoreManager;
    /**
     * Must be set with setFragment before a store-manager card is tapped, because the tap starts
     * the activity through it.
     */
    private Fragment fragment;

    /**
     * Results for ShopProductActivity come back to the fragment's onActivityResult with this code.
     */
    private final int requestCode = 1001;
    private int storeId;

    public interface OnProductClickListener {
        void onProductClick(int position);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    public interface OnCloneClickListener {
        void onCloneClick(int position);
    }

    public interface OnLoadingChangedListener {
        void onLoadingChanged(boolean isLoading);
    }

    public interface OnProductsChangedListener {
        void onProductsChanged(List<ProductModel.ProductContent> products);
    }

    private OnProductClickListener productClickListener;
    private OnDeleteClickListener deleteListener;
    private OnCloneClickListener cloneListener;
    private OnLoadingChangedListener loadingListener;
    private OnProductsChangedListener productsListener;

    class ProductViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        SimpleDraweeView image;
        TextView name;
        TextView description;
        TextView saleDescription;
        TextView saleTimeLeft;
        TextView saleValue;
        TextView price;
        TextView salePrice;

        CardView cardView;
        SwipeLayout swipeLayout;
        LinearLayout deleteLayout;
        Button deleteButton;
        Button cloneButton;
        RelativeLayout itemBackground;

        public ProductViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_product_image);
            name = view.findViewById(R.id.tv_product_name);
            price = view.findViewById(R.id.tv_product_price);
            salePrice = view.findViewById(R.id.tv_product_sale_price);
            description = view.findViewById(R.id.tv_product_description);
            saleDescription = view.findViewById(R.id.tv_product_sale_description);
            saleTimeLeft = view.findViewById(R.id.tv_sale_time_left);
            saleValue = view.findViewById(R.id.tv_sale_value);
            cardView = view.findViewById(R.id.card_view_product_store);
            swipeLayout = view.findViewById(R.id.swipe);
            deleteLayout = view.findViewById(R.id.delete);
            deleteButton = view.findViewById(R.id.btn_delete_product);
            cloneButton = view.findViewById(R.id.btn_clone_product);
            itemBackground = view.findViewById(R.id.item_bg);
        }

        @Override
        public void onStartOpen() {
            // The loading listener must be set before editing starts, since it is called without a
            // null check.
            loadingListener.onLoadingChanged(true);
            // -1 marks editing as in progress, so any delayed message still pending does nothing.
            lastTouchTime = -1;
            isEditing = true;
        }

        @Override
        public void onStartClose() {
            lastTouchTime = System.currentTimeMillis();
            Message message = new Message();
            // The products listener receives the live list in its current order and must be set
            // before this is called.
            productsListener.onProductsChanged(products);
            timeoutHandler.sendMessageDelayed(message, 5000);
        }
    }

    private DragStartListener dragStartListener;

    private boolean isEditing;
    /**
     * Time of the last close in milliseconds, or -1 while an item is open.
     */
    long lastTouchTime = System.currentTimeMillis();
    // Leaves edit mode once nothing has been dragged for 5 seconds
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (lastTouchTime > -1) {
                // Example: a close at 0 ms posts a check for 5000 ms, which ends editing. If the
                // item is reopened at 2000 and closed at 3000, that check sees only 2000 ms and
                // does nothing, and the one posted for 8000 ends editing.
                if (System.currentTimeMillis() - lastTouchTime >= 5000) {
                    loadingListener.onLoadingChanged(false);
                    isEditing = false;
                }
            }
        }
    };

    public ProductAdapter2(Activity activity, List<ProductModel.ProductContent> products, boolean isStoreManager, int storeId) {
        this.activity = activity;
        // Replaces the empty default list, so a null argument makes getItemCount fail.
        this.products = products;
        this.isStoreManager = isStoreManager;
        this.storeId = storeId;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProductViewHolder((ProductViewHolder) holder, position);
    }

    public void setDragStartListener(DragStartListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A swap gives the same order as a move when the positions are adjacent, e.g. moving 2 to
        // 3.
        Collections.swap(products, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void bindProductViewHolder(final ProductViewHolder viewHolder, int position) {

        if (viewHolder.swipeLayout != null) {
            // Swipe opening is turned off on each bind; the null check covers a layout without a
            // swipe view.
            viewHolder.swipeLayout.setSwipeEnabled(false);
        }

        final ProductModel.ProductContent productContent = products.get(position);

        viewHolder.name.setText(productContent.getProductName());
        // The product id is stored as the name view's tag.
        viewHolder.name.setTag(productContent.getId());

        // Description and sale description are null-checked because a layout may lack them.
        if(viewHolder.description!=null) {
            viewHolder.description.setText(productContent.getDescription());
        }

        // A zero sale flag hides every sale view. The price is grouped by the default locale with
        // at most one decimal and a currency suffix, e.g. 1234567 becomes "1,234,567 đ" in an
        // English locale.
        if(productContent.getIsSale() == 0) {
            viewHolder.saleValue.setVisibility(View.GONE);

            if(viewHolder.saleDescription!=null) {
                viewHolder.saleDescription.setVisibility(View.GONE);
            }

            viewHolder.salePrice.setVisibility(View.GONE);
            viewHolder.saleTimeLeft.setVisibility(View.GONE);

            String productPrice = new DecimalFormat("###,###.#").format(productContent.getPrice()) + " đ";
            viewHolder.price.setText(productPrice);
        } else {

            viewHolder.saleValue.setVisibility(View.VISIBLE);

            // The percentage and the sale price are shown only for a positive sale value, else the
            // regular price alone. Example: 12.5 gives "Sale", a line break, then "12.5 %".
            if(productContent.getSaleValue() > 0) {
                String saleValue = new DecimalFormat("##.#").format(productContent.getSaleValue());
                saleValue = saleValue + " %";
                viewHolder.saleValue.setText("Sale" + "\n" + saleValue);

                viewHolder.salePrice.setVisibility(View.VISIBLE);

                String salePrice = new DecimalFormat("###,###.#").format(productContent.getSaleOffPrice()) + " đ";
                viewHolder.salePrice.setText(salePrice);

                // The original price is struck through along its whole length and has no currency
                // suffix, unlike the sale price above it.
                String productPrice = "" + new DecimalFormat("###,###.#").format(productContent.getPrice());

                SpannableString spannableString = new SpannableString(productPrice);
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
                viewHolder.price.setText(spannableString);
            } else {
                viewHolder.salePrice.setVisibility(View.GONE);
                viewHolder.saleValue.setText("Sale");
                viewHolder.price.setText(new DecimalFormat("###,###.#").format(productContent.getPrice()) + " đ");
            }

            if(viewHolder.saleDescription!=null) {

                if(StringUtils.isBlank(productContent.getSaleDescription())) {
                    viewHolder.saleDescription.setVisibility(View.GONE);
                } else {
                    viewHolder.saleDescription.setVisibility(View.VISIBLE);
                    viewHolder.saleDescription.setText(productContent.getSaleDescription());
                }
            }

            // The days-left label needs both dates. The start date is parsed too, so a bad start
            // date also hides the label, but only the end date sets the count.
            if(!StringUtils.isBlank(productContent.getSaleStartDate()) && !StringUtils.isBlank(productContent.getSaleEndDate())) {
                viewHolder.saleTimeLeft.setVisibility(View.VISIBLE);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

                try {
                    Date startDate = sdf.parse(productContent.getSaleStartDate());
                    Date endDate = sdf.parse(productContent.getSaleEndDate());

                    long timeLeft = AppUtils.daysBetween(new Date(), endDate);
                    viewHolder.saleTimeLeft.setText("Còn " + timeLeft + " ngày");
                } catch (ParseException e) {
                    viewHolder.saleTimeLeft.setVisibility(View.GONE);
                }
            } else {
                viewHolder.saleTimeLeft.setVisibility(View.GONE);
            }
        }

        // The first photo is shown, or a bundled default image when there are none.
        if(productContent.getPhotoList()!=null && productContent.getPhotoList().size() > 0) {
            viewHolder.image.setImageURI(
                    Uri.parse(NetworkConfig.baseUrl + productContent.getPhotoList().get(0).getPhotoName()));
        } else {
            viewHolder.image.setImageURI(com.facebook.common.util.UriUtil.getUriForResourceId(R.drawable.faby_product_default));
        }

        if(isStoreManager) {

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent shopProductIntent = new Intent(activity, ShopProductActivity.class);
                    shopProductIntent.putExtra("storeId", storeId);
                    shopProductIntent.putExtra("product", productContent);
                    // The product is sent as an extra, so its model type must be Serializable or
                    // Parcelable.
                    fragment.startActivityForResult(shopProductIntent, requestCode);
                }
            });

            viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(dragStartListener!=null) {
                        // Returning true consumes the long press, so no click follows it.
                        dragStartListener.onStartDrag(viewHolder);
                    }

                    return true;
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete and clone listeners have no null checks and must be set in
                    // store-manager mode.
                    deleteListener.onDeleteClick(viewHolder.getAdapterPosition());
                }
            });

            viewHolder.cloneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cloneListener.onCloneClick(viewHolder.getAdapterPosition());
                }
            });

                // These visibilities are set only here, so a change in isEditing shows on a row
                // only when that row is next bound.
                viewHolder.deleteButton.setVisibility(isEditing? View.VISIBLE : View.GONE);
                viewHolder.cloneButton.setVisibility(isEditing? View.VISIBLE : View.GONE);
                viewHolder.itemBackground.setVisibility(isEditing? View.VISIBLE : View.GONE);

        } else {
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at tap time, so it stays right after drags
                    // reorder the list.
                    if(productClickListener != null) {
                        productClickListener.onProductClick(viewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setCloneListener(OnCloneClickListener cloneListener) {
        this.cloneListener = cloneListener;
    }

    public void setDeleteListener(OnDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setProductsListener(OnProductsChangedListener productsListener) {
        this.productsListener = productsListener;
    }

    public void setLoadingListener(OnLoadingChangedListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {

        // With a null parent, the layout_* attributes of the inflated root are not applied.
        View view = LayoutInflater.from(activity).inflate(gridMode? R.layout.item_all_product_grid_shop_manager : R.layout.item_all_product_list, null);
        return new ProductViewHolder(view);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row's swipe layout carries this id.
        return R.id.swipe;
    }
}
