/*
 * ItemTouchCallback calls onItemMove with both adapter positions on each drag step, and
 * onItemDismiss on a swipe.
 */
package com.valtatec.helper;

/**
 * An adapter whose items can be moved by drag and removed by swipe.
 */
public interface ItemTouchAdapter {
    /**
     * Returns whether the item was moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
