/*
 * Holds one optional IntentListener and a BroadcastReceiver that hands each received Intent to it.
 * Nothing happens while the listener is null.
 */
package com.ss.fashion.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastManager {
    private Context context;
    private IntentListener listener;

    public BroadcastManager(Context context) {
        this.context = context;
    }

    /**
     * The listener field is read at receive time, so a later setListener call applies to
     * broadcasts after it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) listener.onIntent(intent);
        }
    };

    public IntentListener getListener() {
        return listener;
    }

    public void setListener(IntentListener listener) {
        this.listener = listener;
    }

    public interface IntentListener {
        void onIntent(Intent intent);
    }
}
