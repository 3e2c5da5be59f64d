/*
 * Shows a paged list of a shopper's orders in a RecyclerView with swipeable rows, where a null
 * entry stands for a loading row. The constructor adds a scroll listener that asks the
 * LoadMoreListener for the next page when the user nears the end and then blocks further requests
 * until resetLoading is called. The caller's list is kept and changed in place by addOrders and
 * clearOrders. Each order row can open the phone dialer for the customer, start a chat by first
 * asking the server for a conversation id, or open the order's detail screen with the store id
 * from setStoreId.
 */
package com.ss.fashion.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.valtatec.ViewOderDetailActivity;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.ChatRoomActivity;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.order.OrderListResponse.Order;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.util.List;

public class ShopperOrderAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    private List<Order> orders;
    /**
     * Built once in the constructor and set on the avatar image of each loading row.
     */
    private GenericDraweeHierarchy loadingHierarchy;

    /**
     * View types returned by getItemViewType: real orders use TYPE_ITEM and null entries use
     * TYPE_LOADING.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;

    private ShopperOrderAdapter.LoadMoreListener loadMoreListener;

    /**
     * True from the moment a page is requested until resetLoading is called, so scroll events in
     * between request nothing.
     */
    private boolean isLoading;
    /**
     * How many rows from the end the last visible row may be before the next page is requested.
     */
    private int visibleThreshold = 5;
    private int totalItemCount, lastVisibleItem;
    /**
     * While true, no further pages are requested, however far the list is scrolled.
     */
    private boolean endReached = false;
    /**
     * Stays 0 until setStoreId is called, and is read when a row is tapped rather than when it is
     * bound.
     */
    private int storeId;


    public ShopperOrderAdapter(BaseActivity activity, List<Order> orders, RecyclerView recyclerView) {
        this.activity = activity;
        this.orders = orders;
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
                // lastVisibleItem. With lastVisibleItem 10 it fires while totalItemCount is 15
                // or less.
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
            // Uses a layout of its own, which has the call and message buttons the holder looks
            // up.
            View view = inflater.inflate(R.layout.item_shopper_order_history, parent, false);
            return new ShopperOrderAdapter.ShopperOrderViewHolder(view);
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
        if (viewHolder instanceof ShopperOrderViewHolder) {
            final ShopperOrderViewHolder orderViewHolder = (ShopperOrderViewHolder) viewHolder;
            // Only non-null entries get this holder type, so order is not the loading marker here.
            final Order order = orders.get(position);
            // In PullOut mode the hidden layer slides in alongside the row surface as the row is
            // swiped.
            orderViewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            // Unlike the plain order history list, the name and phone get label prefixes here.
            orderViewHolder.name.setText("Tên: " + order.getCustomerName());
            orderViewHolder.phone.setText("Điện thoại: " + order.getPhoneNumber());
            orderViewHolder.address.setText(order.getAddress());
            // The total is formatted by NumberUtils and followed by the dong sign.
            String price = NumberUtils.formatNumber(order.getTotalPrice()) + " đ";
            orderViewHolder.totalAmount.setText("Tổng tiền : " + price);
            // Day, month and year come first here, then hour and minute.
            String date = DateUtils.formatDate(order.getOrderDate(), "dd-MM-yyyy HH:mm");
            orderViewHolder.date.setText("Ngày : " + date);
            orderViewHolder.totalProduct.setText("Tổng số sản phẩm: " + order.getTotalOrderProducts());
            orderViewHolder.orderCode.setText("Mã đặt hàng: " + order.getOrderCode());
            orderViewHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no phone number the tap does nothing; otherwise ACTION_DIAL opens the
                    // dialer with the number filled in and leaves placing the call to the user.
                    if(order.getPhoneNumber()!=null){
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" +  order.getPhoneNumber()));
                        activity.startActivity(intent);

                    }

                }
            });
            orderViewHolder.messButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat is keyed by the current user's id from shared preferences and the
                    // order's user id; both go into the request URL built from NetworkConfig's
                    // string.
                    int userId = SharedPrefs.getIntOrDefault("userid");
                    GsonRequest<CommonModel> orderRequest =
                            new GsonRequest<>(String.format(NetworkConfig.getPrefixedString(303),
                                    userId, order.getUserId(), 0), CommonModel.class,
                                    new Response.Listener<CommonModel>() {
                                        @Override
                                        public void onResponse(CommonModel commonModel) {
                                            // The response contents are cast to a String
                                            // conversation id, which ChatRoomActivity receives as
                                            // its extra.
                                            String id = (String) commonModel.getContents();
                                            Intent intent = new Intent(activity, ChatRoomActivity.class);
                                            intent.putExtra("conversationId",id);
                                            activity.startActivity(intent);
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed request is only logged, so the tap then has no
                                    // visible effect.
                                    Logger.debug(error.getMessage());
                                }
                            });

                    // The request runs through the shared RequestManager queue, and the chat opens
                    // only when the response arrives.
                    RequestManager.getInstance().add(orderRequest);

                }
            });
            // Each product name is followed by a line break, so the text has one name per line
            // plus a trailing newline.
            String productNames = "";
            for (String name : order.getOrderProductsName()) {
                productNames += name + "\n";
            }
            orderViewHolder.products.setText(productNames);
            // The listener captures this bind's order, so a recycled holder gets a new listener
            // for its next order.
            orderViewHolder.foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ViewOderDetailActivity.class);
                    intent.putExtra("oderId", order.getId());
                    // This list always opens the detail screen in shopper mode and also passes the
                    // customer's user id.
                    intent.putExtra("isShopper", true);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("userId", order.getUserId());
                    activity.startActivity(intent);

                }
            });
        } else if (viewHolder instanceof LoadMoreAdapter.ProgressViewHolder) {
            ((LoadMoreAdapter.ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Holds the views of one shopper order row, including the call and message buttons, looked up
     * once when the holder is created.
     */
    static class ShopperOrderViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        TextView name;
        TextView phone;
        TextView address;
        TextView date;
        TextView totalAmount;
        TextView totalProduct;
        TextView products;
        TextView orderCode;
        TextView callButton;
        TextView messButton;
        RelativeLayout foreground;

        public ShopperOrderViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            name = itemView.findViewById(R.id.tv_name);
            phone = itemView.findViewById(R.id.tv_phone_number);
            address = itemView.findViewById(R.id.tv_address);
            date = itemView.findViewById(R.id.tv_date);
            totalAmount = itemView.findViewById(R.id.tv_total_amount);
            orderCode = itemView.findViewById(R.id.tv_order_code);
            totalProduct = itemView.findViewById(R.id.tv_total_product);
            products = itemView.findViewById(R.id.tv_product_name);
            foreground = itemView.findViewById(R.id.foreground);
            callButton = itemView.findViewById(R.id.buttonCall);
            messButton = itemView.findViewById(R.id.buttonMess);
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
     * example, 8 orders plus 4 new ones are reported as 4 rows inserted at position 8. An empty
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
     * Empties the caller's list too, since it is the same list; isLoading is left unchanged.
     */
    public void clearOrders() {
        this.orders.clear();
        notifyDataSetChanged();
    }


    /**
     * Must be called once a requested page has been handled; until then the scroll listener asks
     * for no further page.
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
