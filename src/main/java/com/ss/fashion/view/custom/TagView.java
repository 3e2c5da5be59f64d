/*
 * Text view styled as a tag: its one constructor applies a drawable background, a color resource
 * for the text, 5 dp start and end margins and 5 dp left and right padding.
 */
package com.ss.fashion.view.custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.widget.LinearLayout;

import com.valtatec.R;
import com.ss.fashion.utils.ScreenUtils;

public class TagView extends AppCompatTextView {

    public TagView(Context context) {
        super(context);
        init();
    }

    private void init(){
        //Background
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tag_background));

        //Text Color
        setTextColor(ContextCompat.getColor(getContext(), R.color.tag_green));

        // Wrap-content size makes each tag fit its text; the margins then space neighbouring tags
        // apart in a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(ScreenUtils.dpToPx(getContext(), 5));
        params.setMarginEnd(ScreenUtils.dpToPx(getContext(), 5));

        setLayoutParams(params);
        // Only left and right are padded, with 5 dp converted to pixels for the screen density;
        // top and bottom padding is zero.
        setPadding(ScreenUtils.dpToPx(getContext(), 5), 0, ScreenUtils.dpToPx(getContext(), 5), 0);
    }
}
