package com.valtatec;

/**
 * Attribute sets read by the app's own views, in the index order that their readers use.
 */
public final class StyleableResources {

    public static final class Styleable {
        /** 0 = orientation, 1 = aspect ratio ("w:h"), 2 = span count. */
        public static final int[] SpannedGridLayoutManager = {
                android.R.attr.orientation, R.attr.aspectRatio, R.attr.spanCount
        };
    }
}
