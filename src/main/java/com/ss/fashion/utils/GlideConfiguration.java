package com.ss.fashion.utils;

import android.content.Context;

import com.a.a.g_2;
import com.a.a.h_2;

/**
 * Only the builder hook sets an option (PREFER_ARGB_8888); the glide hook is left empty.
 */
public class GlideConfiguration implements com.a.a.f.a_2 {

    @Override
    public void a(Context context, g_2 glide) {
    }

    @Override
    public void a(Context context, h_2 builder) {
        builder.a(com.a.a.d.a_2.PREFER_ARGB_8888);
    }
}
