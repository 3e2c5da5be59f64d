/*
 * Each location fix is forwarded to BaseActivity.updateLocation for as long as the weak reference
 * still resolves.
 */
package com.ss.fashion.utils;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.ss.fashion.activity.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Passes location fixes on to a screen without keeping it alive: fixes that arrive after the
 * screen is gone are dropped.
 */
public class WeakLocationListener implements LocationListener {

    private final WeakReference<BaseActivity> activityRef;

    public WeakLocationListener(BaseActivity activity) {
        activityRef = new WeakReference<BaseActivity>(activity);
    }

    @Override
    public void onLocationChanged(Location location) {
        BaseActivity activity = activityRef.get();
        // The reference is null once the activity has been garbage collected; an activity that is
        // destroyed but not yet collected still receives the call.
        if (activity != null) {
            activity.updateLocation(location);
        }
    }
}
