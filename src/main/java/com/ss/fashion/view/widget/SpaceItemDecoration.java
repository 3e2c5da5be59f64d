/*
 * Adds spacing between the items of a horizontal list.
 */
package com.ss.fashion.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ss.fashion.utils.DensityUtils;

/**
 * Leaves an 8dp gap after every item of a horizontal list except the last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION is returned for a view whose adapter position is unknown, such as one being
        // removed; that view gets no gap.
        int position = parent.getChildAdapterPosition(view);
        // Compares against the state's item count: with 5 items, positions 0 to 3 get a gap and
        // position 4 does not.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            // The gap goes on the right edge and is converted from 8dp on every call.
            outRect.set(0, 0, DensityUtils.dpToPx(parent.getContext(), 8), 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
