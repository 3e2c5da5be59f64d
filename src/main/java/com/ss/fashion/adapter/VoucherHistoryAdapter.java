/*
 * Shows a paged history of voucher use in a RecyclerView whose rows can be swiped. Null entries in
 * the list become loading rows, and real entries become rows whose text is an HTML summary. The
 * summary holds the voucher code and description, either the user's name and contacts or the store
 * name, the time of use and the value. The order-related views in the shared row layout are
 * hidden. A scroll listener added in the constructor calls the load-more listener once the last
 * visible row is within five rows of the end. It then blocks further calls until resetLoading is
 * called. Pages are added with addVouchers and removed with clearVouchers.
 */
package com.ss.fashion.adapter;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.valtatec.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.model.voucher.VoucherHistory;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.List;

public class VoucherHistoryAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns this type for non-null entries and viewTypeLoading for null ones, so
     * a caller shows a loading row by adding null to the list.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int totalItemCount, lastVisiblePosition, visibleThreshold = 5;
    private GenericDraweeHierarchy placeholderHierarchy;
    /**
     * isLoading also starts false by default; while true, scrolling requests no more pages.
     */
    private boolean isLoading, allLoaded = false;
    private OnLoadMoreListener loadMoreListener;
    private List<VoucherHistory.Data.InforDataHistory> vouchers;
    private BaseActivity activity;
    private boolean showUserInfo;
    private int index;

    public VoucherHistoryAdapter(BaseActivity activity, List<VoucherHistory.Data.InforDataHistory> vouchers,
                                 RecyclerView recyclerView, boolean showUserInfo) {
        this.activity = activity;
        this.vouchers = vouchers;
        this.showUserInfo = showUserInfo;

        // The recycler view must already have a LinearLayoutManager, since it is cast here and
        // used on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 items, a last visible position of 15 triggers the request because 20 <=
                // 15 + 5, while a position of 14 does not.
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Ask for the next page once the scroll gets close to the end of the list
                if (!isLoading && totalItemCount <= lastVisiblePosition + visibleThreshold) {
                    if (!allLoaded) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so further requests stay
                        // blocked until resetLoading is called.
                        isLoading = true;
                    }
                }
            }
        });

        // Built once and applied to the image in each loading row: a placeholder image, centered
        // scaling and a progress bar drawable.
        placeholderHierarchy = GenericDraweeHierarchyBuilder.newInstance(activity.getResources())
                .setPlaceholderImage(R.drawable.image_loading_holder)
                .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER)
                .setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable())
                .build();
    }

    @Override
    public int getItemCount() {
        return vouchers == null ? 0 : vouchers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return vouchers.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With 10 existing entries and 10 new ones, positions 10 to 19 are reported as inserted.
     */
    public void addVouchers(List<VoucherHistory.Data.InforDataHistory> vouchers) {
        int positionStart = this.vouchers.size();
        int itemCount = vouchers.size();
        for (int i = 0; i < vouchers.size(); i++) {
            this.vouchers.add(vouchers.get(i));
        }
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Empties the list the adapter was constructed with, which the caller also holds.
     */
    public void clearVouchers() {
        this.vouchers.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_order_history, parent, false);
            return new VoucherViewHolder(view);
        } else if (viewType == viewTypeLoading) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            SimpleDraweeView imvAvatar = view.findViewById(R.id.imv_avatar_store);
            imvAvatar.setHierarchy(placeholderHierarchy);
            // Loading rows reuse LoadMoreAdapter's holder, whose progress bar is set indeterminate
            // when bound.
            return new LoadMoreAdapter.ProgressViewHolder(view);
        }
        // getItemViewType only returns the two types above, so this return is not reached through
        // it.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VoucherViewHolder) {
            final VoucherViewHolder voucherHolder = (VoucherViewHolder) holder;
            final VoucherHistory.Data.InforDataHistory voucherHistory = vouchers.get(position);

            // In PullOut mode the hidden layer slides in beside the row instead of being revealed
            // underneath it.
            voucherHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            // The discount is formatted by NumberUtils with a " đ" currency suffix, and dates use
            // the pattern hour:minute day-month-year.
            String discount = NumberUtils.formatNumber(voucherHistory.getVoucher().getDiscountValue().doubleValue()) + " đ";
            String dateUsed = DateUtils.formatDate(voucherHistory.getCreatedDate(), "HH:mm dd-MM-yyyy");
            String createdDate = DateUtils.formatDate(voucherHistory.getVoucher().getStartDate(), "HH:mm dd-MM-yyyy");
            String endDate = DateUtils.formatDate(voucherHistory.getVoucher().getEndDate(), "HH:mm dd-MM-yyyy");
            String content;
            // showUserInfo picks who is shown: the user's name, phone and email, or only the name
            // of the store where the voucher was used.
            if (showUserInfo) {
                content = "<b>Mã online:</b> ";
                if (voucherHistory.getVoucher().getDescription() != null) {
                    content += voucherHistory.getVoucher().getVoucherCode() + "<br><b>Nội dung: </b>"
                            + voucherHistory.getVoucher().getDescription();
                } else {
                    content += voucherHistory.getVoucher().getVoucherCode();
                }
                content += "<br><b>Sử dụng bởi:</b> "
                        + voucherHistory.getUser().getFirstName()
                        + " " + voucherHistory.getUser().getLastName()
                        + "<br><b>Số điện thoại:</b> " + voucherHistory.getUser().getPhone()
                        + "<br><b>Email:</b> " + voucherHistory.getUser().getEmail();
            } else {
                content = "<b>Mã online:</b> ";
                if (voucherHistory.getVoucher().getDescription() != null) {
                    content += voucherHistory.getVoucher().getVoucherCode() + "<br><b>Nội dung: </b>"
                            + voucherHistory.getVoucher().getDescription();
                } else {
                    content += voucherHistory.getVoucher().getVoucherCode();
                }
                content += "<br><b>Sử dụng tại cửa hàng:</b> "
                        + voucherHistory.getStore().getStoreName();
            }

            content += "<br><b>Sử dụng ngày:</b> " + dateUsed +
                    "<br><b>Mệnh giá:</b> " + discount;

            // Html.fromHtml turns the <b> and <br> tags into bold text and line breaks; the
            // voucher and user values are inserted into the markup without escaping.
            voucherHolder.dateView.setText(Html.fromHtml(content));
            if (voucherHistory.getVoucher().getPoster() != null) {
                voucherHolder.posterImage.setVisibility(View.VISIBLE);
                voucherHolder.posterImage.setImageURI(Uri.parse(NetworkConfig.baseUrl + voucherHistory.getVoucher().getPoster()));
            } else {
                voucherHolder.posterImage.setVisibility(View.GONE);
            }
            // The row layout also holds order fields, and these are hidden on every bind so a
            // voucher row shows only the summary text and poster.
            voucherHolder.nextItemView.setVisibility(View.GONE);
            voucherHolder.nameView.setVisibility(View.GONE);
            voucherHolder.phoneView.setVisibility(View.GONE);
            voucherHolder.addressView.setVisibility(View.GONE);
            voucherHolder.totalAmountView.setVisibility(View.GONE);
            voucherHolder.totalProductView.setVisibility(View.GONE);
            voucherHolder.orderCodeView.setVisibility(View.GONE);
            voucherHolder.productsView.setVisibility(View.GONE);
            voucherHolder.foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else if (holder instanceof LoadMoreAdapter.ProgressViewHolder) {
            ((LoadMoreAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Must be called once a requested page has been handled, or the scroll listener never asks for
     * another page.
     */
    public void resetLoading() {
        isLoading = false;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Looks up the swipe layout, the foreground and the text and image views of the shared row
     * layout once per holder.
     */
    static class VoucherViewHolder extends RecyclerView.ViewHolder {
        TextView nextItemView, nameView, phoneView, addressView, dateView, totalAmountView, orderCodeView, totalProductView, productsView;
        SwipeLayout swipeLayout;
        RelativeLayout foreground;
        ImageView posterImage;

        public VoucherViewHolder(View itemView) {
            super(itemView);
            nextItemView = itemView.findViewById(R.id.ll_nextItem);
            swipeLayout = itemView.findViewById(R.id.swipe);
            nameView = itemView.findViewById(R.id.tv_name);
            phoneView = itemView.findViewById(R.id.tv_phone_number);
            addressView = itemView.findViewById(R.id.tv_address);
            dateView = itemView.findViewById(R.id.tv_date);
            totalAmountView = itemView.findViewById(R.id.tv_total_amount);
            orderCodeView = itemView.findViewById(R.id.tv_order_code);
            totalProductView = itemView.findViewById(R.id.tv_total_product);
            productsView = itemView.findViewById(R.id.tv_products);
            posterImage = itemView.findViewById(R.id.image_poster_voucher);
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
     * Gives the swipe adapter the same SwipeLayout id for every position, matching the view found
     * in VoucherViewHolder.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
