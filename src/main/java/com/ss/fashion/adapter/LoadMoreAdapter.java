package com.ss.fashion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.valtatec.R;

/**
 * The parts that the paged lists share: the row that shows a spinner at the end of the list
 * while the next page loads (layout_loading_item).
 */
public class LoadMoreAdapter {

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }
}
