/*
 * Shows a store's statistics (views, likes, comments, calls, orders by status, used vouchers) and
 * links from those figures to detail screens. The Store comes from the host activity's intent and
 * fills the counters once the view is built. onResume refetches the store by id and redraws the
 * numbers. Every link passes the shared storeId field as its "storeId" extra.
 */
package com.ss.fashion.fragment.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtatec.CallHistoryActivity;
import com.valtatec.R;
import com.valtatec.ShopperViewOderListActivity;
import com.ss.fashion.activity.ListVoucherActivityy;
import com.ss.fashion.activity.ScanQRCodeActivity;
import com.ss.fashion.activity.ViewShopDetailActivity;
import com.ss.fashion.fragment.BaseFragment;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.StoreDetailModel;
import com.ss.fashion.utils.Logger;
import com.ss.fashion.utils.network.GsonRequest;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import java.lang.ref.WeakReference;

public class StoreSummaryFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Starts as the intent's store and is replaced by each successful refetch.
     */
    private Store store;
    private WeakReference<StoreSummaryFragment> weakSelf;
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Stays -1 until a store is present; every launched screen receives this value.
     */
    private int storeId = -1;

    private TextView tvTotalView;
    private TextView tvTotalLikes;
    private TextView tvTotalComments;
    private TextView tvTotalCall;
    private TextView tvTotalOrder;

    private TextView tvSaleView;
    private TextView tvSaleImpression;
    private TextView tvPendingOrder;
    private TextView tvInprogressOrder;
    private TextView tvShippingOrder;
    private TextView tvClosedOrder;
    private TextView tvCanceledOrder;
    private TextView tvRejectOrder;
    private TextView tvScanQrcode;
    private TextView tvViewHistoryQrcode;
    private TextView tvHistoryQrcode;

    /**
     * Copies the store id, then writes each counter as text. If any getter throws, for example
     * because store or its summary is null, the remaining views keep their previous text and
     * nothing is reported.
     */
    private void showStoreSummary() {
        if (store != null) {
            storeId = store.getId();
        }
        try {
            tvTotalView.setText(store.getStoreSummary().getTotalView() + "");
            // Likes and dislikes share one view, so 12 likes and 3 dislikes show as "12/3".
            tvTotalLikes.setText(store.getStoreSummary().getTotalLikes() + "" + "/" + store.getStoreSummary().getTotalDislikes());
            tvTotalComments.setText(store.getStoreSummary().getTotalComment() + "");
            tvSaleView.setText(store.getStoreSummary().getSaleViewCounter() + "");
            tvSaleImpression.setText(store.getStoreSummary().getSaleClickCounter() + "");
            tvTotalOrder.setText(store.getStoreSummary().getTotalOrder() + "");
            tvPendingOrder.setText(store.getStoreSummary().getTotalOrderPending() + "");
            tvInprogressOrder.setText(store.getStoreSummary().getTotalOrderInprogress() + "");
            tvShippingOrder.setText(store.getStoreSummary().getTotalOrderShipping() + "");
            tvClosedOrder.setText(store.getStoreSummary().getTotalOrderClose() + "");
            tvCanceledOrder.setText(store.getStoreSummary().getTotalOrderCancel() + "");
            tvRejectOrder.setText(store.getStoreSummary().getTotalOrderReject() + "");
            tvTotalCall.setText(store.getStoreSummary().getTotalCall() + "");
            tvHistoryQrcode.setText(store.getStoreSummary().getTotalVoucherUsed() + "");
        } catch (Exception e) {
        }
    }

    // Opens the shopper's order list filtered by the given order status code.
    private void openOrderList(int orderStatus) {
        Intent intent = new Intent(getActivity(), ShopperViewOderListActivity.class);
        intent.putExtra("isShopper", true);
        intent.putExtra("orderStatus", orderStatus);
        intent.putExtra("storeId", storeId);
        getActivity().startActivity(intent);
    }

    /**
     * Intentionally empty; each clickable view gets its own listener in onCreateView.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_customer, container, false);
        weakSelf = new WeakReference<>(this);
        activityRef = new WeakReference<>(getActivity());
        tvTotalView = (TextView) view.findViewById(R.id.tv_total_view);
        tvTotalLikes = (TextView) view.findViewById(R.id.tv_total_likes);
        tvTotalComments = (TextView) view.findViewById(R.id.tv_total_comments);
        tvTotalCall = (TextView) view.findViewById(R.id.tv_total_call);
        tvTotalOrder = (TextView) view.findViewById(R.id.tv_total_order);
        tvSaleView = (TextView) view.findViewById(R.id.tv_total_view_sale);
        tvSaleImpression = (TextView) view.findViewById(R.id.tv_total_sale_impression);
        tvPendingOrder = (TextView) view.findViewById(R.id.tv_pending_order);
        tvInprogressOrder = (TextView) view.findViewById(R.id.tv_inprogress_order);
        tvShippingOrder = (TextView) view.findViewById(R.id.tv_shipping_order);
        tvClosedOrder = (TextView) view.findViewById(R.id.tv_closed_order);
        tvCanceledOrder = (TextView) view.findViewById(R.id.tv_canceled_order);
        tvRejectOrder = (TextView) view.findViewById(R.id.tv_reject_order);
        tvScanQrcode = (TextView) view.findViewById(R.id.tv_view_scan_qrcode);
        tvViewHistoryQrcode = (TextView) view.findViewById(R.id.tv_view_history_qrcode);
        tvHistoryQrcode = (TextView) view.findViewById(R.id.tv_history_qrcode);

        store = (Store) getActivity().getIntent().getSerializableExtra("store");
        // The comment count opens the shop detail screen for this store.
        tvTotalComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ViewShopDetailActivity.class);
                intent.putExtra("storeId", storeId);
                startActivity(intent);
            }
        });
        // Each detail link is wired only when its counter is above zero; otherwise it is greyed
        // out with no listener. The check uses the intent's store, so a later reload does not
        // change which links work.
        if (store.getStoreSummary().getTotalCall() > 0) {
            view.findViewById(R.id.tv_view_call_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent callHistoryActivity = new Intent(getActivity(), CallHistoryActivity.class);
                    callHistoryActivity.putExtra("storeId", storeId);
                    startActivity(callHistoryActivity);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_view_call_detail)).setTextColor(getResources().getColor(R.color.spriner_hint_color));
        }
        // Order lists are opened with a status code per category: pending 2, in progress 3,
        // shipping 4, closed 5, canceled 6, rejected 7.
        if (store.getStoreSummary().getTotalOrderPending() > 0) {
            view.findViewById(R.id.tv_view_pending_orders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderList(2);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_view_pending_orders)).setTextColor(getResources().getColor(R.color.spriner_hint_color));
        }

        // The QR scan and voucher history links are wired unconditionally, whatever the counts.
        tvScanQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScanQRCodeActivity.class);
                intent.putExtra("storeId", storeId);
                startActivity(intent);
            }
        });

        tvViewHistoryQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ListVoucherActivityy.class);
                intent.putExtra("storeId", storeId);
                startActivity(intent);
            }
        });

        if (store.getStoreSummary().getTotalOrderInprogress() > 0) {
            view.findViewById(R.id.tv_view_inprogress_orders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderList(3);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_view_inprogress_orders)).setTextColor(getResources().getColor(R.color.spriner_hint_color));
        }
        if (store.getStoreSummary().getTotalOrderShipping() > 0) {
            view.findViewById(R.id.tv_view_shipping_orders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderList(4);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_view_shipping_orders)).setTextColor(getResources().getColor(R.color.spriner_hint_color));
        }
        if (store.getStoreSummary().getTotalOrderClose() > 0) {
            view.findViewById(R.id.tv_view_closed_orders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderList(5);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_view_closed_orders)).setTextColor(getResources().getColor(R.color.spriner_hint_color));
        }
        if (store.getStoreSummary().getTotalOrderCancel() > 0) {
            view.findViewById(R.id.tv_view_canceled_orders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderList(6);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_view_canceled_orders)).setTextColor(getResources().getColor(R.color.spriner_hint_color));
        }
        if (store.getStoreSummary().getTotalOrderReject() > 0) {
            view.findViewById(R.id.tv_view_reject_orders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOrderList(7);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.tv_view_reject_orders)).setTextColor(getResources().getColor(R.color.spriner_hint_color));
        }
        // Runs after all views are bound, because it writes into them and sets storeId for the
        // listeners.
        showStoreSummary();
        return view;
    }

    /**
     * Does nothing when no store is held, since its id is needed for the request URL. On a 200
     * reply it replaces the store and redraws the counters; the loading indicator is hidden after
     * success or error.
     */
    public void reloadStore() {
        if (store != null) {
            storeId = store.getId();
            refreshActivity();
            GsonRequest<StoreDetailModel> storeRequest = new GsonRequest<>(
                    NetworkConfig.getPrefixedString(230) + this.storeId,
                    StoreDetailModel.class,
                    new Response.Listener<StoreDetailModel>() {
                        @Override
                        public void onResponse(StoreDetailModel storeResponse) {
                            if (storeResponse != null && storeResponse.getCode() == 200) {
                                if (weakSelf.get() != null) {
                                    // Only the counters are redrawn; link states and colours set
                                    // in onCreateView are not recomputed.
                                    weakSelf.get().store = storeResponse.getContents().getStore();
                                    showStoreSummary();
                                }
                            }
                            weakSelf.get().hideLoading();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged at debug level, with no message shown to the user.
                    Logger.debug(error.getLocalizedMessage());
                    if (weakSelf.get() != null)
                        weakSelf.get().hideLoading();
                }
            });
            RequestManager.getInstance().add(storeRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the store again on every call to onResume.
        reloadStore();
    }
}
