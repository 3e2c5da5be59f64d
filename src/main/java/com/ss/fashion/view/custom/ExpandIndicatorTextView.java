/*
 * Compound view that inflates an indicator layout into itself and forwards text and text-color
 * changes to the inner TextView. Every constructor calls init, so the inner views are looked up
 * before any setter can run.
 */
package com.ss.fashion.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtatec.R;

public class ExpandIndicatorTextView extends LinearLayout {

    private TextView titleView;
    private ImageView iconView;

    /* States */
    private boolean expanded = false;

    public ExpandIndicatorTextView(Context context) {
        super(context);
        init();
    }

    public ExpandIndicatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandIndicatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated views directly under this LinearLayout,
        // which is why findViewById on this view finds them next.
        inflate(getContext(), R.layout.indicator_textview, this);

        /* Inner Views */
        titleView = (TextView) findViewById(R.id.textIndicator);
        iconView = (ImageView) findViewById(R.id.iconIndicator);
    }


    /**
     * Resolves the string resource through the context and delegates to setText(String).
     */
    public void setText(int resId){
        setText(getContext().getString(resId));
    }

    public void setText(String text){
        titleView.setText(text);
    }

    public void setTextColor(int color){
        titleView.setTextColor(color);
    }
}
