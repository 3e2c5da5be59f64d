/*
 * Bridges the in-app broadcast sent for each push to one screen's callback. The screen builds the
 * receiver with itself, sets a listener and registers while in front; onReceive forwards each
 * intent, extras included, to that listener.
 */
package com.ss.fashion.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hands the app's local "notification-event" broadcasts (a push that arrived) to a screen while
 * it is registered. unregister also drops the listener, so the screen registers again on resume.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    /**
     * Shared with the sender, so the sent action and this filter always match.
     */
    public static final String ACTION = "notification-event";

    /**
     * Used only as the context for reaching LocalBroadcastManager.
     */
    private final Activity activity;
    private OnPushListener listener;

    public interface OnPushListener {
        void onIntentReceived(Intent intent);
    }

    public PushNotificationReceiver(Activity activity) {
        this.activity = activity;
    }

    public OnPushListener getListener() {
        return listener;
    }

    public void setListener(OnPushListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing arrives until this is called; the receiver's filter matches only ACTION.
     */
    public void register() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter(ACTION));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        // Clearing the listener means a screen that registers again must also set its listener
        // again.
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, for example after unregister, the intent is ignored.
        if (listener != null) {
            listener.onIntentReceived(intent);
        }
    }
}
