/*
 * Keeps the stored unread count by reading, adjusting and writing one integer.
 */
package com.ss.fashion.notification;

import android.content.Context;

import com.ss.fashion.utils.SharedPrefs;

/**
 * Keeps the unread notification count in prefs ("NOTIFICATION_COUNT"), which the home badge shows.
 */
public class NotificationHelper {

    /**
     * One more unread notification when increase is true, one less (not below 0) otherwise.
     */
    public static void updateNotificationCount(Context context, boolean increase) {
        // Prefs are initialised with the given context before the read, so callers need no setup
        // of their own.
        SharedPrefs.init(context);
        // A missing key reads as 0. For example, decreasing from 0 gives -1, which the max below
        // turns back into 0.
        int count = SharedPrefs.getInt("NOTIFICATION_COUNT", 0) + (increase ? 1 : -1);
        SharedPrefs.putInt("NOTIFICATION_COUNT", Math.max(0, count));
    }
}
