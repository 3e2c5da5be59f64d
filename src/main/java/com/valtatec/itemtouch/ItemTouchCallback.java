/*
 * Connects an ItemTouchAdapter to ItemTouchHelper. The helper asks getMovementFlags what is
 * allowed and reports each drag step to onMove; it marks the start and end of a drag with
 * onSelectedChanged and clearView, which this forwards to the holder.
 */
package com.valtatec.itemtouch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.valtatec.helper.ItemTouchAdapter;
import com.valtatec.helper.ItemTouchViewHolder;

/**
 * Lets items be dragged in any direction, once a drag is started by hand (ItemTouchHelper.startDrag);
 * each move goes to the adapter, and the item hears when the drag starts and ends. No swipe.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Off, so a drag starts only through ItemTouchHelper.startDrag, for example from a
        // DragStartListener.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Off, and the swipe flags below are 0, so a user swipe never reaches onSwiped.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Allowing all four directions lets items move across a grid as well as along a list.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells the helper that the item moved; the adapter must also notify the
        // move for the list to redraw.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When a drag ends this also runs with a null holder, and instanceof is false for null, so
        // that call is skipped.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onStartOpen();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when the interaction ends, whether or not the item moved; super resets the view's
        // drag offsets first.
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onStartClose();
        }
    }
}
