/*
 * Snaps RecyclerView items to one edge chosen by a Gravity value instead of the center used by
 * LinearSnapHelper. findSnapView picks the item to settle on, the first or last visible item
 * depending on how much of it shows, and calculateDistanceToFinalSnap returns the scroll needed to
 * line that item's decorated edge up with the padded edge of the list. OrientationHelper instances
 * are created lazily and cached per axis.
 */
package com.ss.fashion.utils;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.view.Gravity;
import android.view.View;

/**
 * The Snapper uses scroll to position the targetView snapped to the corresponding edge.
 */

public class GravitySnapHelper extends LinearSnapHelper {

    /**
     * One of TOP, BOTTOM, START or END after the constructor's mapping; findSnapView defers any
     * other value to the superclass.
     */
    private int gravity;

    private OrientationHelper verticalHelper;

    private OrientationHelper horizontalHelper;

    @SuppressLint("RtlHardcoded")
    public GravitySnapHelper(int gravity) {

        this.gravity = gravity;

        // LEFT and RIGHT are mapped to their relative counterparts
        if (this.gravity == Gravity.LEFT) {

            this.gravity = Gravity.START;

        } else if (this.gravity == Gravity.RIGHT) {

            this.gravity = Gravity.END;

        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {

        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {

            if (gravity == Gravity.START) {

                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));

            } else {

                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager));

            }

        } else {

            out[0] = 0;

        }

        if (layoutManager.canScrollVertically()) {

            if (gravity == Gravity.TOP) {

                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));

            } else {

                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager));

            }

        } else {

            out[1] = 0;

        }

        return out;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {

        // A view whose start sits at -80 with no padding gives -80, so the list scrolls back by 80
        // to show it fully.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private int distanceToEnd(View targetView, OrientationHelper helper) {

        // Distance from the padded end edge to the view's decorated end; scrolling by it makes the
        // two meet.
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {

        // Only LinearLayoutManager offers the visible-position queries used below; other managers
        // keep the superclass choice.
        if (layoutManager instanceof LinearLayoutManager) {

            if (gravity == Gravity.TOP) {

                return findStartView(layoutManager, getVerticalHelper(layoutManager));

            } else if (gravity == Gravity.BOTTOM) {

                return findEndView(layoutManager, getVerticalHelper(layoutManager));

            } else if (gravity == Gravity.START) {

                return findStartView(layoutManager, getHorizontalHelper(layoutManager));

            } else if (gravity == Gravity.END) {

                return findEndView(layoutManager, getHorizontalHelper(layoutManager));

            }

        }

        return super.findSnapView(layoutManager);
    }

    @SuppressWarnings("ConstantConditions")
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            boolean isLastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

            if (firstChild == -1) {

                return null;
            }

            View child = layoutManager.findViewByPosition(firstChild);

            // Snaps to the first visible item if at least half of it is still shown: width 200
            // with its end at 120 passes since 120 >= 100, while an end at 60 moves on to the next
            // item.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {

                return child;

            } else {

                // When the last item is already fully visible the list cannot scroll further
                // toward the end, so null means no snap.
                if (isLastItem) {

                    return null;

                } else {

                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }
        }

        return super.findSnapView(layoutManager);
    }

    @SuppressWarnings("ConstantConditions")
    private View findEndView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            int lastChild = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            boolean isFirstItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;

            if (lastChild == -1) {

                return null;
            }

            View child = layoutManager.findViewByPosition(lastChild);

            // Snaps to the last visible item if its midpoint lies within the total space: with
            // total space 1000, a start of 900 and width 200 gives 900 + 100 <= 1000.
            if (helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2 <= helper.getTotalSpace()) {

                return child;

            } else {

                // With the first item fully visible the list is already at its start, so null
                // means no snap.
                if (isFirstItem) {

                    return null;

                } else {

                    return layoutManager.findViewByPosition(lastChild - 1);
                }
            }
        }

        return super.findSnapView(layoutManager);
    }

    /**
     * The helper is bound to the first layoutManager passed in and reused for every later call.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {

        if (verticalHelper == null) {

            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {

        if (horizontalHelper == null) {

            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return horizontalHelper;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {

        super.attachToRecyclerView(recyclerView);
    }
}
