/*
 * Feeds a RecyclerView with one swipeable card per ordered product, plus a spinner row for each
 * null entry in the product list, and drives paging and order-status changes from those cards. A
 * scroll listener set up in the constructor calls a load-more listener near the end of the list
 * and then stays blocked until finishLoadMore is called; the caller appends the new rows through
 * addProducts. When actions are shown, the process button runs a chain: loadStatuses fetches the
 * allowed next statuses, showStatusDialog offers them, an optional reject dialog collects a
 * reason, and updateStatus posts the change and rebinds. The message button separately fetches a
 * conversation id and opens the chat screen. The statuses list supplies both each card's status
 * text and the labels of the four-step progress bar drawn by bindStatusNodes.
 */
package com.ss.fashion.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.valtatec.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.ChatRoomActivity;
import com.ss.fashion.model.CommonModel;
import com.ss.fashion.model.order.OrderDetailResponse.Product;
import com.ss.fashion.model.order.OrderStatusResponse;
import com.ss.fashion.model.order.OrderStatusResponse.OrderStatus;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.StringUtils;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.JsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the swipe library's RecyclerView adapter, which requires getSwipeLayoutResourceId; both
 * view types share the plain ViewHolder base, so onBindViewHolder checks the holder's class to
 * decide what to bind.
 */
public class OrderDetailAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {


    /**
     * View type codes returned by getItemViewType: a null entry in products maps to TYPE_LOADING,
     * and any other entry maps to TYPE_PRODUCT.
     */
    private final int TYPE_PRODUCT = 0;
    private final int TYPE_LOADING = 1;
    /**
     * When false, onBindViewHolder hides both the process and message buttons; the setter does not
     * notify the adapter, so rows already on screen change only when they are next rebound.
     */
    private boolean showActions;
    private BaseActivity activity;
    /**
     * Stored by reference, so addProducts and clearProducts change the caller's list too; null
     * entries stand for loading rows.
     */
    private List<Product> products;
    /**
     * Status catalogue used to turn a product's numeric status into text and to label the progress
     * steps for values 2 to 5.
     */
    private List<OrderStatus> statuses;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set true once a load-more call fires and cleared only by finishLoadMore, which keeps the
     * scroll listener from firing again while a page is loading.
     */
    private boolean loadingMore;
    private int totalItemCount, lastVisibleItem;
    /**
     * How close to the end, in rows, the last visible row may get before more data is requested.
     */
    private int loadMoreThreshold = 5;
    private GenericDraweeHierarchy placeholderHierarchy;
    /**
     * Sent as the second argument of the conversation lookup made by the message button.
     */
    private int partnerId = 0;
    /**
     * Filled by loadStatuses just before showStatusDialog and read again when a dialog item is
     * clicked, so the click index must still match this list.
     */
    private List<OrderStatus> nextStatuses;
    /**
     * Checked by the scroll listener; while it is true no load-more call is made.
     */
    private boolean noMoreData = false;

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public OrderDetailAdapter(final BaseActivity activity, List<Product> data, RecyclerView recyclerView,
                              List<OrderStatus> statuses, int partnerId) {
        this.activity = activity;
        this.products = data;
        this.statuses = statuses;
        this.partnerId = partnerId;

        // The RecyclerView must already have a LinearLayoutManager set, because the cast happens
        // here and the listener reuses this reference on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fires when the last visible row is within loadMoreThreshold rows of the end.
                // With 20 items and the last visible index at 15, 20 <= 15 + 5 holds and a load
                // starts; at index 14 it does not.
                if (!loadingMore && (totalItemCount <= lastVisibleItem + loadMoreThreshold) &&
                        !noMoreData) {
                    //End has been reached

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }

                    // Set even when no listener is registered, so later scrolls stay quiet until
                    // finishLoadMore resets it.
                    loadingMore = true;

                }

            }
        });
        // Placeholder image, centred scaling and a progress bar, applied to the store image in
        // loading rows.
        placeholderHierarchy = GenericDraweeHierarchyBuilder.newInstance(activity.getResources()).setPlaceholderImage(R.drawable.image_loading_holder)
                .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER).setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable()).build();
    }

    @Override
    public int getItemViewType(int position) {
        return products.get(position) == null ? TYPE_LOADING : TYPE_PRODUCT;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return products == null ? 0 : products.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when rows are inserted above it.
        return position;
    }

    /**
     * create correct ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_PRODUCT) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_order_detail, viewGroup, false);
            vh = new ProductViewHolder(v);
        } else if (viewType == TYPE_LOADING) {
            View v = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, viewGroup, false);
            // Loading rows show a store image that uses the placeholder hierarchy while the data
            // is on its way.
            SimpleDraweeView icStore = v.findViewById(R.id.imv_avatar_store);
            icStore.setHierarchy(placeholderHierarchy);
            vh = new LoadingViewHolder(v);
        }
        return vh;
    }

    /**
     * bind data to layout views
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ProductViewHolder) {
            ProductViewHolder holder = (ProductViewHolder) viewHolder;


            // Every product view below is explicitly set, shown or hidden, because holders are
            // recycled and would otherwise keep a previous product's state.
            final Product product = products.get(position);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // A blank photo path falls back to a bundled drawable; otherwise the path is appended
            // to the base URL.
            if (StringUtils.isBlank(product.getProductPhoto())) {
                holder.productImage.setImageURI(com.facebook.common.util.UriUtil.getUriForResourceId(R.drawable.zara));
            } else {
                holder.productImage.setImageURI(Uri.parse(NetworkConfig.baseUrl + product.getProductPhoto()));
            }
            holder.productName.setText(product.getProductName());
            holder.storeName.setText(product.getStoreName());
            holder.quantityText.setText("Số lượng: " + product.getQuantity());


            // With a positive sale price, priceText shows the sale price and salePriceText shows
            // the regular price struck through, without the currency suffix. Otherwise priceText
            // is hidden and salePriceText carries the regular price.
            if (product.getSalePrice() != null && product.getSalePrice() > 0) {
                holder.priceText.setVisibility(View.VISIBLE);
                String formatPrice = NumberUtils.formatNumber(product.getSalePrice()) + " đ";

                holder.priceText.setText(formatPrice);

                String formatPriceDefault = "" + NumberUtils.formatNumber(product.getPrice());
                SpannableString spannableString = new SpannableString(formatPriceDefault);
                // The strike covers the whole formatted string, from index 0 to its length.
                spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), 0);
                holder.salePriceText.setText(spannableString);
            } else {
                holder.priceText.setVisibility(View.GONE);

                String formatPrice = NumberUtils.formatNumber(product.getPrice()) + " đ";
                holder.salePriceText.setText(formatPrice);
            }

            // A null or non-positive Faby cost hides this line.
            if(product.getFabyCost()!=null && product.getFabyCost()>0){
                holder.fabyPriceText.setVisibility(View.VISIBLE);
                holder.fabyPriceText.setText("Giá Faby: " + NumberUtils.formatNumber(product.getFabyCost())+ " đ");
            }else{
                holder.fabyPriceText.setVisibility(View.GONE);
            }

            // The unit price for the total is the Faby cost when it is positive, else the regular
            // price; the sale price is never used here. Quantity 2 at price 150000 with no Faby
            // cost yields 2 x 150000 = 300000 đ, each number passed through
            // NumberUtils.formatNumber.
            double pricePerUnit = product.getFabyCost()!=null && product.getFabyCost()>0?
                    product.getFabyCost() : product.getPrice();
            String totalAmount = product.getQuantity()+ " x "+NumberUtils.formatNumber(pricePerUnit)+ " = "+NumberUtils.formatNumber(pricePerUnit * product.getQuantity())+ " đ";
            holder.totalAmountText.setText(totalAmount);

            holder.noteText.setText("Yêu cầu sản phẩm: " + product.getNoteProduct());

            // The order number view is always hidden in this adapter.
            holder.orderNumberText.setVisibility(View.GONE);
            holder.orderDateText.setText("Ngày đặt hàng: " + DateUtils.formatDate(product.getOrderDate(), "HH:mm dd-MM-yyyy"));
            // Without a delivery date the completion line is hidden.
            if (product.getDeliveryDate() != null) {
                holder.deliveryDateText.setText("Ngày hoàn tất: " + DateUtils.formatDate(product.getDeliveryDate(), "HH:mm dd-MM-yyyy"));
                holder.deliveryDateText.setVisibility(View.VISIBLE);
            } else {
                holder.deliveryDateText.setVisibility(View.GONE);
            }

            if (showActions) {
                // Products with status 5, 6 or 7 get no process button; any other status can be
                // moved on.
                if (product.getStatus() != 5 && product.getStatus() != 6 && product.getStatus() != 7) {
                    holder.processOrderButton.setVisibility(View.VISIBLE);

                    holder.processOrderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Captures this row's product, so the status change applies to it even
                            // though the listener is reattached on each bind.
                            loadStatuses(product);
                        }
                    });

                } else {
                    holder.processOrderButton.setVisibility(View.GONE);
                }

                holder.messageButton.setVisibility(View.VISIBLE);
                holder.messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The current user id from shared preferences, the partner id and 0 fill
                        // the three placeholders of the lookup URL.
                        int userId = SharedPrefs.getIntOrDefault("userid");
                        GsonRequest<CommonModel> gsonRequest = new GsonRequest<CommonModel>(
                                String.format(NetworkConfig.getPrefixedString(303), userId, partnerId, 0),
                                CommonModel.class,
                                new Response.Listener<CommonModel>() {
                                    @Override
                                    public void onResponse(CommonModel response) {
                                        // The response contents are cast to String, and the
                                        // resulting id is passed to ChatRoomActivity under the
                                        // conversationId key.
                                        String conversationId = (String) response.getContents();
                                        Intent intent = new Intent(activity,ChatRoomActivity.class);
                                        intent.putExtra("conversationId",conversationId);
                                        activity.startActivity(intent);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError requestError) {
                                // On failure the error is only logged and no chat screen opens.
                                Logger.debug(requestError.getMessage());
                            }
                        });
                        RequestManager.getInstance().add(gsonRequest);

                    }
                });
            } else {
                holder.processOrderButton.setVisibility(View.GONE);
                holder.messageButton.setVisibility(View.GONE);
            }


            String statusDesc = "";
            // The last entry whose value equals the product's status wins; with no match the
            // status text stays empty.
            for (OrderStatus os : statuses) {
                if (product.getStatus() == os.getValue()) {
                    statusDesc = os.getDescription();
                }

            }
            holder.statusText.setText(statusDesc);

            // Only rows with status 7 show the reject reason line.
            if (product.getStatus() == 7) {
                holder.rejectReasonText.setVisibility(View.VISIBLE);
                holder.rejectReasonText.setText("Lý do: " + product.getRejectReason());

            } else {
                holder.rejectReasonText.setVisibility(View.GONE);
            }

            // Runs for every product row, since it repaints all lines and nodes and recycled
            // holders would otherwise show another product's progress.
            bindStatusNodes(holder, product);


        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Labels the four steps with the descriptions of statuses 2, 3, 4 and 5, then paints three
     * connecting lines and four nodes from the product's status. Steps before the current one are
     * green, the current one gets a finished-green icon, and later ones stay black. Status 5 turns
     * everything green with the fourth node finished, while any status outside 2 to 5, such as 6
     * or 7, turns the whole bar red. Each branch sets every line and node because recycled holders
     * keep their old colours.
     */
    private void bindStatusNodes(ProductViewHolder holder, Product product) {
        for (OrderStatus os : statuses) {
            if (os.getValue() == 2) {
                holder.statusLabel1.setText(os.getDescription());
            } else if (os.getValue() == 3) {
                holder.statusLabel2.setText(os.getDescription());
            } else if (os.getValue() == 4) {
                holder.statusLabel3.setText(os.getDescription());

            } else if (os.getValue() == 5) {
                holder.statusLabel4.setText(os.getDescription());

            }
        }

        if (product.getStatus() == 2) {

            holder.statusLine1.setBackgroundColor(Color.BLACK);
            holder.statusLine2.setBackgroundColor(Color.BLACK);
            holder.statusLine3.setBackgroundColor(Color.BLACK);

            holder.statusNode1.setBackgroundResource(R.drawable.ic_icon_finished_node_green);
            holder.statusNode2.setBackgroundResource(R.drawable.ic_icon_node_black);
            holder.statusNode3.setBackgroundResource(R.drawable.ic_icon_node_black);


        } else if (product.getStatus() == 3) {

            holder.statusLine1.setBackgroundColor(activity.getResources().getColor(R.color.order_status_green));
            holder.statusLine2.setBackgroundColor(Color.BLACK);
            holder.statusLine3.setBackgroundColor(Color.BLACK);

            holder.statusNode1.setBackgroundResource(R.drawable.ic_icon_node_green);
            holder.statusNode2.setBackgroundResource(R.drawable.ic_icon_finished_node_green);
            holder.statusNode3.setBackgroundResource(R.drawable.ic_icon_node_black);

        } else if (product.getStatus() == 4) {
            holder.statusLine1.setBackgroundColor(activity.getResources().getColor(R.color.order_status_green));
            holder.statusLine2.setBackgroundColor(activity.getResources().getColor(R.color.order_status_green));
            holder.statusLine3.setBackgroundColor(Color.BLACK);

            holder.statusNode1.setBackgroundResource(R.drawable.ic_icon_node_green);
            holder.statusNode2.setBackgroundResource(R.drawable.ic_icon_node_green);
            holder.statusNode3.setBackgroundResource(R.drawable.ic_icon_finished_node_green);

        } else if (product.getStatus() == 5) {
            holder.statusLine1.setBackgroundColor(activity.getResources().getColor(R.color.order_status_green));
            holder.statusLine2.setBackgroundColor(activity.getResources().getColor(R.color.order_status_green));
            holder.statusLine3.setBackgroundColor(activity.getResources().getColor(R.color.order_status_green));

            holder.statusNode1.setBackgroundResource(R.drawable.ic_icon_node_green);
            holder.statusNode2.setBackgroundResource(R.drawable.ic_icon_node_green);
            holder.statusNode3.setBackgroundResource(R.drawable.ic_icon_node_green);
            holder.statusNode4.setBackgroundResource(R.drawable.ic_icon_finished_node_green);
            // Returns early, so the black fourth node set after this chain applies only to
            // statuses 2, 3 and 4.
            return;

        } else {
            holder.statusLine1.setBackgroundColor(activity.getResources().getColor(R.color.order_status_red));
            holder.statusLine2.setBackgroundColor(activity.getResources().getColor(R.color.order_status_red));
            holder.statusLine3.setBackgroundColor(activity.getResources().getColor(R.color.order_status_red));

            holder.statusNode1.setBackgroundResource(R.drawable.ic_icon_node_red);
            holder.statusNode2.setBackgroundResource(R.drawable.ic_icon_node_red);
            holder.statusNode3.setBackgroundResource(R.drawable.ic_icon_node_red);
            holder.statusNode4.setBackgroundResource(R.drawable.ic_icon_finished_node_red);
            return;

        }
        holder.statusNode4.setBackgroundResource(R.drawable.ic_icon_node_black);
    }

    /**
     * Lists the descriptions of nextStatuses in order, so the clicked index picks the matching
     * OrderStatus. Choosing status 7 opens the reject dialog to ask for a reason, and any other
     * choice is sent at once with no reason. Requires nextStatuses to be filled, which
     * loadStatuses does before calling this.
     */
    private void showStatusDialog(final Product product) {
        List<String> values = new ArrayList<>();
        for (final OrderStatus orderStatus : nextStatuses) {
            values.add(orderStatus.getDescription());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Thay đổi trạng thái");

        builder.setItems(values.toArray(new String[values.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (nextStatuses.get(which).getValue() != 7) {
                    updateStatus(product, nextStatuses.get(which).getValue(), null);
                } else {
                    showRejectDialog(product);
                }

            }
        });
        builder.show();
    }

    /**
     * Posts the product's tmpOrderId, the new status and, when given, a reject reason. Only on
     * success is the product changed in place and the whole list rebound, so the card redraws its
     * status text, progress bar and buttons. On failure the error is logged and the row keeps its
     * old status. A JSONException while building the body is printed, and the request is still
     * sent with whatever fields were added.
     */
    private void updateStatus(final Product product, final int status,
                              final String rejectReason) {

        JSONObject postData = new JSONObject();
        try {
            postData.put("tmpOrderId", product.getTmpOrderId());
            postData.put("status", status);
            if (rejectReason != null) {
                postData.put("rejectReason", rejectReason);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest<CommonModel> gsonRequest = new JsonRequest<>(
                NetworkConfig.getPrefixedString(292),
                postData.toString(), new TypeToken<CommonModel>() {
        }.getType(),
                new Response.Listener<CommonModel>() {
                    @Override
                    public void onResponse(CommonModel response) {
                        product.setStatus(status);
                        product.setRejectReason(rejectReason);
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError requestError) {
                Logger.debug(requestError.getMessage());
            }
        });
        RequestManager.getInstance().add(gsonRequest);
    }


    /**
     * Asks for a reject reason as free text and sends status 7 with it. An empty field sends an
     * empty string, which is not null, so updateStatus still includes the rejectReason key;
     * cancelling sends nothing.
     */
    private void showRejectDialog(final Product product) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Lý do từ chối");

// Set up the input
        final EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(editText);

// Set up the buttons
        builder.setPositiveButton("Gửi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String rejectReason = editText.getText().toString();
                updateStatus(product, 7, rejectReason);
            }
        });
        builder.setNegativeButton("Thoát", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Requests the statuses reachable from the product's current status, stores them in
     * nextStatuses and opens the choice dialog. A null response shows nothing, and a request error
     * is only logged, so the tap then has no visible effect.
     */
    private void loadStatuses(final Product product) {

        GsonRequest<OrderStatusResponse> gsonRequest = new GsonRequest<OrderStatusResponse>(
                String.format(NetworkConfig.getPrefixedString(299), product.getStatus()),
                OrderStatusResponse.class,
                new Response.Listener<OrderStatusResponse>() {
                    @Override
                    public void onResponse(OrderStatusResponse response) {
                        if (response != null) {
                            // getContents() is an OrderStatusResponse, so the payload is
                            // expected to carry the nextStatus list itself.
                            nextStatuses = response.getContents().getNextStatus();

                            showStatusDialog(product);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError requestError) {
                Log.e("VolleyError==>", "" + requestError.getMessage());
            }
        });
        RequestManager.getInstance().add(gsonRequest);
    }

    /**
     * ViewHolder for array items
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;

        SimpleDraweeView productImage;
        TextView productName, storeName, priceText, quantityText, salePriceText, totalAmountText, statusText, rejectReasonText;
        TextView noteText, orderNumberText, fabyPriceText,
                orderDateText, deliveryDateText, processOrderButton, messageButton;

        /**
         * The four progress nodes and the step labels under them, painted and filled by
         * bindStatusNodes.
         */
        TextView statusNode1, statusNode2, statusNode3, statusNode4,
                statusLabel1, statusLabel2, statusLabel3, statusLabel4;

        /**
         * The three connector bars between the four nodes, coloured by bindStatusNodes.
         */
        LinearLayout statusLine1, statusLine2, statusLine3;

        /**
         * Looks up every view once per holder so that binding avoids repeated lookups; the ids
         * come from item_order_detail, which onCreateViewHolder inflates for product rows.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.imv_avatar_product);
            productName = itemView.findViewById(R.id.tv_product_name);
            storeName = itemView.findViewById(R.id.tv_store_name);
            priceText = itemView.findViewById(R.id.tv_product_price);
            quantityText = itemView.findViewById(R.id.tv_qty);
            // Uses the same id that getSwipeLayoutResourceId returns for every position.
            swipeLayout = itemView.findViewById(R.id.swipe);
            salePriceText = itemView.findViewById(R.id.tv_product_sale_price);
            totalAmountText = itemView.findViewById(R.id.tv_product_amount);
            statusText = itemView.findViewById(R.id.tv_status);
            rejectReasonText = itemView.findViewById(R.id.tv_reason);
            noteText = itemView.findViewById(R.id.tv_note);
            orderNumberText = itemView.findViewById(R.id.tv_order_number);
            orderDateText = itemView.findViewById(R.id.tv_order_date);
            deliveryDateText = itemView.findViewById(R.id.tv_order_close_date);
            processOrderButton = itemView.findViewById(R.id.btn_process_order);
            fabyPriceText = itemView.findViewById(R.id.tv_faby_price);
            statusLabel1 = itemView.findViewById(R.id.tv_status_1);
            statusLabel2 = itemView.findViewById(R.id.tv_status_2);
            statusLabel3 = itemView.findViewById(R.id.tv_status_3);
            statusLabel4 = itemView.findViewById(R.id.tv_status_4);
            statusLine1 = itemView.findViewById(R.id.ll_status_1);
            statusLine2 = itemView.findViewById(R.id.ll_status_2);
            statusLine3 = itemView.findViewById(R.id.ll_status_3);
            statusNode1 = itemView.findViewById(R.id.tv_node_1);
            statusNode2 = itemView.findViewById(R.id.tv_node_2);
            statusNode3 = itemView.findViewById(R.id.tv_node_3);
            statusNode4 = itemView.findViewById(R.id.tv_node_4);
            messageButton = itemView.findViewById(R.id.btn_mess_oder);


        }
    }

    /**
     * ViewHolder for loading item
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            // The spinner that onBindViewHolder sets to indeterminate for each loading row.
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }


    /**
     * Appends the new items at the end and reports them as one inserted range starting at the old
     * size: with 10 rows and 5 new ones, positions 10 to 14 are inserted. An empty list inserts
     * nothing, and a null item adds a loading row.
     */
    public void addProducts(List<Product> newProducts) {
        int preSize = products.size();

        for (int i = 0; i < newProducts.size(); i++) {
            products.add(newProducts.get(i));
        }
        notifyItemRangeInserted(preSize, newProducts.size());
    }

    /**
     * Empties the stored list and rebinds everything, which also empties the caller's list.
     */
    public void clearProducts() {
        products.clear();
        notifyDataSetChanged();
    }

    /**
     * Called by the scroll listener when the user nears the end of the list.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Must be called once a requested page has arrived or failed; until then loadingMore stays
     * true and no further load-more call is made.
     */
    public void finishLoadMore() {
        loadingMore = false;
    }

    /**
     * Every row uses the same swipe layout id that ProductViewHolder looks up.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
