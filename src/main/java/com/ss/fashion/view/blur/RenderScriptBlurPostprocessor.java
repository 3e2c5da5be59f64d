/*
 * Fresco passes dest as the bitmap to fill and source as the decoded image. This draws a shrunk
 * copy of the source, blurs that copy in place, and stretches it back over all of dest. The
 * context argument is not kept.
 */
package com.ss.fashion.view.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Blurs a Fresco image for a backdrop: the image is shrunk by the sampling factor, blurred with
 * the radius (1 to 25), and stretched back over the whole result. The blur runs in Java, so it
 * also works where RenderScript cannot run.
 */
public class RenderScriptBlurPostprocessor extends BasePostprocessor {

    private final int radius;
    private final int sampling;

    public RenderScriptBlurPostprocessor(Context context, int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        // Integer division, with max keeping at least 1 pixel each way: a 100×60 image at sampling
        // 8 gives 12×7. sampling must be at least 1, since 0 throws ArithmeticException.
        Bitmap small = Bitmap.createBitmap(Math.max(1, source.getWidth() / sampling),
                Math.max(1, source.getHeight() / sampling), Bitmap.Config.ARGB_8888);
        // Bitmap filtering smooths both the shrink and the stretch back up.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        new Canvas(small).drawBitmap(source, null, new Rect(0, 0, small.getWidth(), small.getHeight()), paint);
        // A single box-blur iteration. The radius acts on the small bitmap, so the visible blur
        // grows with sampling.
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(small, 1, radius);
        new Canvas(dest).drawBitmap(small, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()), paint);
        // The small bitmap is freed as soon as it has been drawn into dest.
        small.recycle();
    }
}
