/*
 * Shows a paged list of orders in a RecyclerView with swipeable rows, where a null entry in the
 * order list stands for a loading row. The constructor adds a scroll listener that calls the
 * LoadMoreListener when the user nears the end and then sets isLoading, so no further page is
 * asked for until the caller invokes resetLoading. The caller's list is kept and changed in place:
 * addOrders appends each page and clearOrders empties it. Tapping an order opens its detail screen
 * with the order id, the isShopper flag and the store id from setStoreId.
 */
package com.ss.fashion.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.valtatec.ViewOderDetailActivity;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.model.order.OrderListResponse.Order;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.NumberUtils;

import java.util.List;

public class OrderHistoryAdapter  extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<Order> orders;
    /**
     * Not used for display; it is only passed on to the detail screen when an order is tapped.
     */
    private boolean isShopper;
    /**
     * Built once in the constructor and set on the avatar image of each loading row created later.
     */
    private GenericDraweeHierarchy loadingHierarchy;

    /**
     * View types returned by getItemViewType: real orders use TYPE_ITEM and null entries use
     * TYPE_LOADING.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;

    private OrderHistoryAdapter.LoadMoreListener loadMoreListener;

    /**
     * True from the moment a page is requested until resetLoading is called, so repeated scroll
     * events in between do not ask for the same page again.
     */
    private boolean isLoading;
    /**
     * How many rows from the end the last visible row may be before the next page is requested.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    /**
     * While true, the scroll listener asks for no more pages, however far the list is scrolled.
     */
    private boolean endReached = false;
    /**
     * Stays 0 until setStoreId is called; it is read when a row is tapped, so a later setStoreId
     * also affects rows that are already bound.
     */
    private int storeId;


    public OrderHistoryAdapter(BaseActivity activity, List<Order> orders, RecyclerView recyclerView, boolean isShopper) {
        this.activity = activity;
        this.orders = orders;
        this.isShopper = isShopper;
        // The RecyclerView must already have a LinearLayoutManager set, because the cast and
        // findLastVisibleItemPosition rely on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Ask for the next page once the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The count comes from the layout manager, so a loading row at the end is counted
                // like an order.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when totalItemCount is no more than visibleThreshold (5) past
                // lastVisibleItem. For example, with lastVisibleItem 10 it fires while
                // totalItemCount is 15 or less.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold && !endReached) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so after the first trigger nothing
                    // more is requested until resetLoading.
                    isLoading = true;
                }
            }
        });
        loadingHierarchy = GenericDraweeHierarchyBuilder.newInstance(activity.getResources())
                .setPlaceholderImage(R.drawable.image_loading_holder)
                .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER)
                .setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable())
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, so a caller can show one by adding null to the list.
        return orders.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.item_order_history, parent, false);
            return new OrderViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.layout_loading_item, parent, false);
            // The loading layout's avatar gets the placeholder and progress-bar hierarchy built in
            // the constructor.
            SimpleDraweeView ivAvatar = view.findViewById(R.id.imv_avatar_store);
            ivAvatar.setHierarchy(loadingHierarchy);
            // Loading rows reuse the holder class from LoadMoreAdapter, and onBindViewHolder
            // recognizes them by that class.
            return new LoadMoreAdapter.ProgressViewHolder(view);
        }
        // Any view type other than the two above yields no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof OrderViewHolder) {
            final OrderViewHolder orderViewHolder = (OrderViewHolder) viewHolder;
            // Only non-null entries get this holder type, so order is not the loading marker here.
            final Order order = orders.get(position);
            // In PullOut mode the hidden layer slides in alongside the row surface as the row is
            // swiped.
            orderViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            orderViewHolder.name.setText(order.getCustomerName());
            orderViewHolder.phone.setText(order.getPhoneNumber());
            orderViewHolder.address.setText(order.getAddress());
            // The total is formatted by NumberUtils and followed by the dong sign, and the same
            // string goes into the label below.
            String price = NumberUtils.formatNumber(order.getTotalPrice()) + " đ";
            orderViewHolder.totalAmount.setText("Tổng tiền : " + price);
            // The pattern puts the time first: hour and minute, then day, month and year.
            String date = DateUtils.formatDate(order.getOrderDate(), "HH:mm dd-MM-yyyy");
            orderViewHolder.date.setText("Ngày : " + date);
            orderViewHolder.totalProduct.setText("Tổng số sản phẩm: " + order.getTotalOrderProducts());
            orderViewHolder.orderCode.setText("Mã đặt hàng: " + order.getOrderCode());
            Log.e("depplink fb main", "QRCode: " + price);
            // Each product name is followed by a line break, so the text has one name per line
            // plus a trailing newline.
            String productNames = "";
            for (String name : order.getOrderProductsName()) {
                productNames += name + "\n";
            }
            orderViewHolder.products.setText(productNames);
            // The listener captures this bind's order, so when the holder is recycled the next
            // bind replaces it with one for the new order.
            orderViewHolder.foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ViewOderDetailActivity.class);
                    intent.putExtra("oderId", order.getId());
                    intent.putExtra("isShopper", isShopper);
                    // storeId is read when the row is tapped, not when it is bound.
                    intent.putExtra("storeId", storeId);
                    activity.startActivity(intent);

                }
            });
        } else if (viewHolder instanceof LoadMoreAdapter.ProgressViewHolder) {
            ((LoadMoreAdapter.ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Holds the views of one order row, looked up once when the holder is created.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        TextView name;
        TextView phone;
        TextView address;
        TextView date;
        TextView totalAmount;
        TextView totalProduct;
        TextView products;
        TextView orderCode;
        RelativeLayout foreground;

        public OrderViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            name = itemView.findViewById(R.id.tv_name);
            phone = itemView.findViewById(R.id.tv_phone_number);
            address = itemView.findViewById(R.id.tv_address);
            date = itemView.findViewById(R.id.tv_date);
            totalAmount = itemView.findViewById(R.id.tv_total_amount);
            orderCode = itemView.findViewById(R.id.tv_order_code);
            totalProduct = itemView.findViewById(R.id.tv_total_product);
            products = itemView.findViewById(R.id.tv_products);
            foreground = itemView.findViewById(R.id.foreground);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Appends the page in order and reports one inserted range starting at the old size; for
     * example, 10 orders plus 5 new ones are reported as 5 rows inserted at position 10. An empty
     * page reports a range of length 0.
     */
    public void addOrders(List<Order> newList) {
        int start = orders.size();
        for (int i = 0; i < newList.size(); i++) {
            orders.add(newList.get(i));
        }
        notifyItemRangeInserted(start, newList.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the row rather than the order shown in it.
        return position;
    }

    /**
     * Empties the caller's list too, since it is the same list. isLoading is left as it was, so
     * resetLoading may still be needed before the next page can be requested.
     */
    public void clearOrders() {
        this.orders.clear();
        notifyDataSetChanged();
    }


    /**
     * The caller must call this once a requested page has been handled; until then the scroll
     * listener asks for no further page.
     */
    public void resetLoading() {
        this.isLoading = false;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    /**
     * With no listener set, the scroll listener still sets isLoading but requests nothing.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row's SwipeLayout has the same id, which RecyclerSwipeAdapter uses to find the
        // swipe layout in each row.
        return R.id.swipe;
    }
}
