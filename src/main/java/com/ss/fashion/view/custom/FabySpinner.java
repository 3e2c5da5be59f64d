/*
 * Spinner that tracks whether its dropdown is open and reports opening and closing to a listener.
 * A click marks it open and calls onOpened before the normal click handling shows the dropdown.
 * When the window regains focus while it is marked open, the dropdown is taken to have been
 * dismissed, so close marks it closed and calls onClosed.
 */
package com.ss.fashion.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class FabySpinner extends AppCompatSpinner {

    /*States*/
    private boolean opened = false;

    /*Listener*/
    private SpinnerEventsListener listener;

    public FabySpinner(Context context) {
        super(context);
    }

    public FabySpinner(Context context, int mode) {
        super(context, mode);
    }

    public FabySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FabySpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode){
        super(context, attrs, defStyleAttr, mode);
    }

    /**
     * Marks the dropdown as closed and notifies the listener
     */
    public void close() {
        // The current state is not checked, so calling close while already closed still calls
        // onClosed.
        opened = false;
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Checks if dropdown is open
     * @return If it is showing
     */
    public boolean isOpened() {
        return opened;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A focus gain while not marked open does nothing, so onClosed is not reported without a
        // matching open.
        if (isOpened() && hasWindowFocus) {
            close();
        }
    }

    @Override
    public boolean performClick() {
        // Set before super.performClick so the listener sees the open state before the dropdown is
        // shown.
        opened = true;
        if (listener != null) {
            listener.onOpened();
        }

        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener){
        this.listener = listener;
    }

    public interface SpinnerEventsListener {

        /**
         * Called when the spinner dropdown is opened
         */
        void onOpened();

        /**
         * Called when the spinner dropdown is closed
         */
        void onClosed();
    }
}
