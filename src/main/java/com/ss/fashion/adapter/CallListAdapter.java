/*
 * Shows a paged list of calls, where a null entry is a loading placeholder row and any other entry
 * is a swipeable row with name, phone and date. The constructor hooks a scroll listener onto the
 * given RecyclerView that calls onLoadMore when the last visible row comes within five rows of the
 * end. That listener sets isLoading, and the caller must call finishLoading after adding the next
 * page with addCalls before another request can fire. The RecyclerView must already have a
 * LinearLayoutManager when the adapter is built.
 */
package com.ss.fashion.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.valtatec.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.activity.BaseActivity;
import com.ss.fashion.model.order.CallListResponse;
import com.ss.fashion.utils.DateUtils;

import java.util.List;

public class CallListAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final int TYPE_ITEM = 0;
    /**
     * Used for null entries in calls, which show a spinner row.
     */
    private final int TYPE_LOADING = 1;

    private BaseActivity activity;
    private List<CallListResponse.Call> calls;
    private boolean isLoading;
    /**
     * How many rows from the end a request for the next page begins.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Blocks further page requests while true.
     */
    private boolean isEnd = false;

    private com.facebook.drawee.generic.GenericDraweeHierarchy loadingHierarchy;

    public CallListAdapter(BaseActivity activity, List<CallListResponse.Call> calls, RecyclerView recyclerView) {
        this.activity  = activity;
        this.calls = calls;

        // The cast fails unless the layout manager is set and is a LinearLayoutManager before this
        // adapter is constructed.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 items and row 15 as the last visible, 20 <= 15 + 5 asks for
                // more, while at row 14 it does not, since 20 > 19.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Ask for the next page once the list is scrolled close to its end
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && !isEnd) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }

                    // Set after the listener call, and cleared only by finishLoading, so the many
                    // scroll events that follow do not request the same page again.
                    isLoading = true;
                }
            }
        });

        // Built once in the constructor and then given to the image view of each loading row that
        // is created.
        loadingHierarchy = com.facebook.drawee.generic.GenericDraweeHierarchyBuilder.newInstance(activity.getResources())
                .setPlaceholderImage(R.drawable.image_loading_holder)
                .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER)
                .setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable())
                .build();
    }

    @Override
    public int getItemCount() {
        return calls == null? 0 : calls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Requires a non-null list; a null element picks the loading layout.
        return calls.get(position) == null? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_call, parent, false);
            return new CallViewHolder(itemView);
        } else if(viewType == TYPE_LOADING) {
            View loadingView = LayoutInflater.from(activity).inflate(R.layout.layout_loading_item, parent, false);
            SimpleDraweeView imageView = loadingView.findViewById(R.id.imv_avatar_store);
            imageView.setHierarchy(loadingHierarchy);
            return new LoadingViewHolder(loadingView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CallViewHolder) {
            CallViewHolder callHolder = (CallViewHolder) holder;

            // Only item rows reach here, so the entry at this position is non-null.
            CallListResponse.Call call = calls.get(position);

            // Set on each bind, so recycled rows keep the pull-out swipe style.
            callHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            callHolder.nameText.setText(call.getUserName());
            callHolder.phoneText.setText(call.getPhoneNumber());

            // The call date is shown as day-month-year and 24-hour time after a fixed label.
            String dateText = DateUtils.formatDate(call.getCallDate(), "dd-MM-yyyy HH:mm");
            callHolder.dateText.setText("Ngày : " + dateText);

        } else if(holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Appends and announces only the new range. Example: 10 existing calls plus 5 new gives
     * notifyItemRangeInserted(10, 5). The list given to the constructor must be non-null and
     * mutable.
     */
    public void addCalls(List<CallListResponse.Call> callList) {
        int start = calls.size();
        for(int i = 0; i < callList.size(); i ++) {
            calls.add(callList.get(i));
        }

        notifyItemRangeInserted(start, callList.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot in the list, not a particular call.
        return position;
    }

    public void clearCalls() {
        calls.clear();
        // A full refresh is needed because every row is gone.
        notifyDataSetChanged();
    }

    public void finishLoading() {
        // Re-enables the scroll listener's page requests after a page has been handled.
        isLoading = false;
    }

    static class CallViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView phoneText;
        TextView dateText;
        SwipeLayout swipeLayout;

        public CallViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_name);
            phoneText = itemView.findViewById(R.id.tv_phone_number);
            dateText = itemView.findViewById(R.id.tv_date);
            swipeLayout = itemView.findViewById(R.id.swipe);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Each row's swipe layout carries this id.
        return R.id.swipe;
    }
}
