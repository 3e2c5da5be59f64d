/*
 * Lists vouchers in a RecyclerView and loads them in pages. A scroll listener added in the
 * constructor calls onLoadMore when the last visible row comes within visibleThreshold of the end.
 * It then sets loading, so it requests nothing more until resetLoading is called. A null entry in
 * the list is shown as a loading row, and addVouchers appends each page. Voucher rows reuse the
 * order-history layout with its order fields hidden and show an HTML summary of the code, dates,
 * value and stores. Tapping a row opens the voucher image screen.
 */
package com.ss.fashion.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.activity.WeviewImageVoucher;
import com.ss.fashion.model.Store;
import com.ss.fashion.model.voucher.VoucherListResponse;
import com.ss.fashion.utils.DateUtils;
import com.ss.fashion.utils.NumberUtils;
import com.ss.fashion.utils.network.NetworkConfig;

import java.util.List;

public class VoucherAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller by reference, and changed in place by addVouchers and clearVouchers.
     */
    private List<VoucherListResponse.Voucher> vouchers;
    private BaseActivity activity;
    private LoadMoreListener loadMoreListener;
    private boolean isShopper;
    private com.facebook.drawee.generic.GenericDraweeHierarchy loadingHierarchy;

    private int lastVisibleItem, totalItemCount;
    private int storeId;
    /**
     * Becomes true once a page is requested, and stays true until resetLoading, which blocks any
     * further onLoadMore calls.
     */
    private boolean loading;
    private final int VIEW_TYPE_VOUCHER = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int visibleThreshold = 5;
    private boolean finished = false;

    public VoucherAdapter(BaseActivity activity, List<VoucherListResponse.Voucher> vouchers, RecyclerView recyclerView, boolean isShopper){
        this.activity = activity;
        this.vouchers = vouchers;
        this.isShopper = isShopper;
        // The RecyclerView must already have a LinearLayoutManager, or a subclass of it, set
        // before this constructor runs.
        final  LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                // For example, with 20 items and the last visible row at 15, 20 <= 15 + 5 triggers
                // a load; with the last visible row at 14 it does not.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Ask for the next page once the list is scrolled close to its end
                if (!loading
                        && totalItemCount <= lastVisibleItem + visibleThreshold
                        && !finished) {

                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // loading is set even when no listener is registered, so later scrolls stay
                    // quiet until resetLoading.
                    loading = true;
                }
            }
        });
        loadingHierarchy = com.facebook.drawee.generic.GenericDraweeHierarchyBuilder.newInstance(activity.getResources()).setPlaceholderImage(R.drawable.image_loading_holder).setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER).setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable()).build();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return vouchers == null ? 0: vouchers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row, which takes a position like any voucher.
        return vouchers.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_VOUCHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_VOUCHER){
            View view = LayoutInflater.from(activity).inflate(R.layout.item_order_history, parent, false);
            return new VoucherViewHolder(view);
        }else if (viewType == VIEW_TYPE_LOADING){
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            SimpleDraweeView imageView = view.findViewById(R.id.imv_avatar_store);
            imageView.setHierarchy(loadingHierarchy);
            // Loading rows use LoadMoreAdapter's ProgressViewHolder, which is the type
            // onBindViewHolder checks for.
            return new LoadMoreAdapter.ProgressViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  VoucherViewHolder){
            final VoucherViewHolder viewHolder = (VoucherViewHolder) holder;
            final VoucherListResponse.Voucher voucher = vouchers.get(position);
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Every voucher must have a discount value, a start date, an end date and a store
            // list, because each one is unboxed or iterated here without a null check.
            double discount = voucher.getDiscountValue().doubleValue();
            String totalAmount = NumberUtils.formatNumber(discount) + " " + "\u0111";

            String dateStart = DateUtils.formatDate(voucher.getStartDate().longValue(), "HH:mm dd-MM-yyyy");
            String dateEnd = DateUtils.formatDate(voucher.getEndDate().longValue(), "HH:mm dd-MM-yyyy");
            String storeNames = "";
            // Each store becomes its own HTML line, indented with five non-breaking spaces and
            // ending in <br>. For example, two stores add two such lines.
            for(Store store: voucher.getStores()){
                storeNames += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + store.getStoreName() + "<br>";
            }
            String content;
            // With a description, the summary gets an extra labelled line. Without one, an extra
            // <br> leaves a blank line in its place.
            if (voucher.getDescription()!= null){
                content = "<b>Mã online:</b> " + voucher.getVoucherCode() + "<br>" + "<b>Nội dung: </b>" + voucher.getDescription() + "<br>" + "<b>Từ ngày:</b> " + dateStart + " <b>đến ngày:</b> " + dateEnd + "<br>" + "<b>Mệnh giá:</b> " + totalAmount + "<br>" + "<b>Được sử dụng tại cửa hàng:</b>" + "<br>" + storeNames;
            }else{
                content = "<b>Mã online:</b> " + voucher.getVoucherCode() + "<br><br>" + "<b>Từ ngày:</b> " + dateStart + " <b>đến ngày:</b> " + dateEnd + "<br>" + "<b>Mệnh giá:</b> " + totalAmount + "<br>" + "<b>Được sử dụng tại cửa hàng:</b>" + "<br>" + storeNames;
            }
            // Html.fromHtml turns the <b> and <br> tags into bold text and line breaks, and the
            // whole summary goes into the date view.
            Spanned span = Html.fromHtml(content);
            viewHolder.dateText.setText(span);
            if(voucher.getPoster()!= null ) {
                viewHolder.posterImage.setVisibility(View.VISIBLE);
                viewHolder.posterImage.setImageURI(Uri.parse(NetworkConfig.baseUrl + voucher.getPoster()));
            } else {
                viewHolder.posterImage.setVisibility(View.GONE);
            }
            // The row layout is shared with order history, so the order fields are hidden.
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.phoneText.setVisibility(View.GONE);
            viewHolder.addressText.setVisibility(View.GONE);
            viewHolder.totalAmountText.setVisibility(View.GONE);
            viewHolder.totalProductText.setVisibility(View.GONE);
            viewHolder.orderCodeText.setVisibility(View.GONE);
            viewHolder.productsText.setVisibility(View.GONE);

            viewHolder.foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("depplink fb main", "QRCode: " + voucher.getId());
                    // Sends the voucher id under both "oderId" and, as a string, "firstName",
                    // along with isShopper and storeId. The receiving screen has to read these
                    // exact keys.
                    Intent intent = new Intent(activity,WeviewImageVoucher.class);
                    intent.putExtra("oderId", voucher.getId());
                    intent.putExtra("isShopper", isShopper);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("firstName","" +  voucher.getId());
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof LoadMoreAdapter.ProgressViewHolder){
            ((LoadMoreAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    public void addVouchers(List<VoucherListResponse.Voucher> vouchers){
        // start is the size before appending. For example, 10 existing vouchers plus 5 new ones
        // notify positions 10 to 14.
        int start = this.vouchers.size();
        for (int i = 0; i< vouchers.size(); i++){
            this.vouchers.add(vouchers.get(i));
        }
        notifyItemRangeInserted(start,vouchers.size() );
    }

    /**
     * Leaves the loading flag as it is, so resetLoading is still needed before the scroll listener
     * fires again.
     */
    public void clearVouchers(){
        this.vouchers.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items are inserted or removed ahead
        // of it.
        return position;
    }

    static class VoucherViewHolder extends RecyclerView.ViewHolder{
        TextView nameText, phoneText, addressText, dateText, totalAmountText, totalProductText, orderCodeText, productsText;
        ImageView posterImage;
        RelativeLayout foreground;
        SwipeLayout swipeLayout;
        public VoucherViewHolder(View view){
            super(view);
            swipeLayout = view.findViewById(R.id.swipe);
            nameText = view.findViewById(R.id.tv_name);
            phoneText = view.findViewById(R.id.tv_phone_number);
            addressText = view.findViewById(R.id.tv_address);
            dateText = view.findViewById(R.id.tv_date);
            totalAmountText = view.findViewById(R.id.tv_total_amount);
            orderCodeText = view.findViewById(R.id.tv_order_code);
            totalProductText = view.findViewById(R.id.tv_total_product);
            productsText = view.findViewById(R.id.tv_products);
            posterImage = view.findViewById(R.id.image_poster_voucher);
            foreground = view.findViewById(R.id.foreground);
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Has to be called after each page finishes loading, or the scroll listener never requests
     * another page.
     */
    public void resetLoading(){
        loading = false;
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }
}
