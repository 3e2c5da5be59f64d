/*
 * ItemTouchCallback calls onStartOpen when dragging begins and onStartClose once the item is
 * cleared.
 */
package com.valtatec.helper;

/**
 * A list item told when a drag of it starts and when it is let go.
 */
public interface ItemTouchViewHolder {
    void onStartOpen();

    void onStartClose();
}
