/*
 * RecyclerView that calls a registered listener when a scroll leaves the first item visible, so
 * older entries can be loaded at the top. The owner toggles setLoading around each load and uses
 * setShouldLoadMore to stop requests; while loading is true, shouldLoadMore is false or no
 * listener is set, no callback fires. The check runs on every scroll event, so repeated callbacks
 * arrive at the top unless loading is set.
 */
package com.ss.fashion.view.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FabyChatListView extends RecyclerView {

    private ScrollTopListener scrollTopListener;
    private boolean loading;

    /*private States*/
    private boolean shouldLoadMore = false;
    private int page = 0;

    public FabyChatListView(Context context) {
        super(context);
        init();
    }

    public FabyChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FabyChatListView(Context context, AttributeSet attrs, int defStyleAttr) {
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
                // Exact class comparison: a subclass of LinearLayoutManager, such as
                // GridLayoutManager, never triggers the callback.
                if(manager.getClass() == LinearLayoutManager.class) {
                    int firstVisibleItem = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();

                    //Chequeamos si llegamos al TOP del Scroll
                    if (firstVisibleItem == 0) {
                        if (shouldLoadMore && !loading && scrollTopListener != null) {
                            scrollTopListener.onScrollTop();
                        }
                    }
                }
            }
        });
    }

    /**
     * Set true before starting a load and false after it, so scroll events in between do not
     * request the same page again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOnScrollTopListener(ScrollTopListener listener){
        this.scrollTopListener = listener;
    }

    public void setShouldLoadMore(boolean shouldLoadMore) {
        this.shouldLoadMore = shouldLoadMore;
    }

    //Event Handling
    public interface ScrollTopListener {
        void onScrollTop();
    }
}
