/*
 * A drag has to be started by hand, because ItemTouchCallback turns long-press dragging off.
 */
package com.valtatec.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Asked to start dragging a list item, e.g. after a long press on it.
 */
public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
