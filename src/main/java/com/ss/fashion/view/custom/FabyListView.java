/*
 * RecyclerView that notifies a registered listener when scrolling brings the last adapter item
 * into view, for paging in more data. A plain LinearLayoutManager and a GridLayoutManager are each
 * matched by exact class; the callback fires only while shouldLoadMore is true, loading is false
 * and a listener is set. The owner calls setLoading(true) when a load starts and false when it
 * ends; otherwise each scroll event at the end fires again.
 */
package com.ss.fashion.view.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FabyListView extends RecyclerView {

    private ScrollEndListener scrollEndListener;
    private boolean loading;

    /*private States*/
    private boolean shouldLoadMore = false;
    private int page = 0;

    public FabyListView(Context context) {
        super(context);
        init();
    }

    public FabyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FabyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Every constructor enables loading more here, overriding the field's false initializer.
        shouldLoadMore = true;

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager manager = getLayoutManager();
                int totalItemCount;
                int lastVisibleItem;

                //Chequeamos si llegamos al END del Scroll
                if (manager.getClass() == LinearLayoutManager.class) {
                    totalItemCount = manager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();

                    // For example, with 20 items the callback fires once position 19 is the last
                    // visible one.
                    if ((lastVisibleItem) == (totalItemCount - 1)) {
                        if (shouldLoadMore && !loading && scrollEndListener != null) {
                            scrollEndListener.onScrollEnd();
                        }
                    }
                }else if (manager.getClass() == GridLayoutManager.class) {
                    totalItemCount = manager.getItemCount();
                    lastVisibleItem = ((GridLayoutManager)manager).findLastVisibleItemPosition();

                    //Chequeamos si llegamos al END del Scroll
                    if ((lastVisibleItem) == (totalItemCount - 1)) {
                        if (shouldLoadMore && !loading && scrollEndListener != null) {
                            scrollEndListener.onScrollEnd();
                        }
                    }
                }
            }
        });
    }

    /**
     * Guards against repeat callbacks while a page is being fetched; the owner must reset it to
     * false afterwards.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnScrollEndListener(ScrollEndListener listener){
        this.scrollEndListener = listener;
    }

    public void setShouldLoadMore(boolean shouldLoadMore) {
        this.shouldLoadMore = shouldLoadMore;
    }

    //Event Handling
    public interface ScrollEndListener {
        void onScrollEnd();
    }
}
