package com.daimajia.slider.library.c;

import android.view.View;

public class a_2 extends com.daimajia.slider.library.Transformers.BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // A position of 0 or more passes the view width; a negative one passes 0.
        com.nineoldandroids.view.ViewHelper.setPivotX(view, !(position < 0.0f)? view.getWidth() : 0);
        // Peaks at 1 when position is 0 and drops linearly either side; -0.25 and 0.25 both give
        // 0.75.
        com.nineoldandroids.view.ViewHelper.setScaleX(view, position < 0.0f?(position + 1.0f):(1.0f - position));
    }
}
