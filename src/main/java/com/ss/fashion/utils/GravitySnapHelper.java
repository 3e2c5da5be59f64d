package com.ss.fashion.utils;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.at;
import android.support.v7.widget.ay;
import android.view.Gravity;
import android.view.View;

/**
 * The Snapper uses scroll to position the targetView snapped to the corresponding edge.
 */

public class GravitySnapHelper extends at {

    private int gravity;

    private ay verticalHelper;

    private ay horizontalHelper;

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
    public int[] a(RecyclerView.i layoutManager, View targetView) {

        int[] out = new int[2];

        if (layoutManager.e()) {

            if (gravity == Gravity.START) {

                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));

            } else {

                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager));

            }

        } else {

            out[0] = 0;

        }

        if (layoutManager.f()) {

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

    private int distanceToStart(View targetView, ay helper) {

        return helper.a(targetView) - helper.c();
    }

    private int distanceToEnd(View targetView, ay helper) {

        return helper.b(targetView) - helper.d();
    }

    @Override
    public View a(RecyclerView.i layoutManager) {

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

        return super.a(layoutManager);
    }

    @SuppressWarnings("ConstantConditions")
    private View findStartView(RecyclerView.i layoutManager, ay helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            int firstChild = ((LinearLayoutManager) layoutManager).m();

            // When true, no next child is offered and null is returned instead.
            boolean isLastItem = ((LinearLayoutManager) layoutManager).p() == layoutManager.I() - 1;

            // -1 means no child index, so there is nothing to snap to.
            if (firstChild == -1) {

                return null;
            }

            View child = layoutManager.c(firstChild);

            if (helper.b(child) >= helper.e(child) / 2 && helper.b(child) > 0) {

                return child;

            } else {

                if (isLastItem) {

                    return null;

                } else {

                    return layoutManager.c(firstChild + 1);
                }
            }
        }

        return super.a(layoutManager);
    }

    @SuppressWarnings("ConstantConditions")
    private View findEndView(RecyclerView.i layoutManager, ay helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            int lastChild = ((LinearLayoutManager) layoutManager).o();

            boolean isFirstItem = ((LinearLayoutManager) layoutManager).n() == 0;

            if (lastChild == -1) {

                return null;
            }

            View child = layoutManager.c(lastChild);

            if (helper.a(child) + helper.e(child) / 2 <= helper.f()) {

                return child;

            } else {

                if (isFirstItem) {

                    return null;

                } else {

                    return layoutManager.c(lastChild - 1);
                }
            }
        }

        return super.a(layoutManager);
    }

    /**
     * Created on first use and then reused for this instance, whatever layout manager is passed
     * later.
     */
    private ay getVerticalHelper(RecyclerView.i layoutManager) {

        if (verticalHelper == null) {

            verticalHelper = ay.b(layoutManager);
        }

        return verticalHelper;
    }

    private ay getHorizontalHelper(RecyclerView.i layoutManager) {

        if (horizontalHelper == null) {

            horizontalHelper = ay.a(layoutManager);
        }

        return horizontalHelper;
    }

    @Override
    public void a(RecyclerView recyclerView) {

        super.a(recyclerView);
    }
}
