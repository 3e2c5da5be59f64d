/*
 * Push handling. A new registration token is stored in prefs. Each incoming message is then sent
 * out three ways: the stored unread count goes up by one, a local broadcast carries the data to
 * any registered screen, and a system notification is posted that reopens the app with the same
 * data.
 */
package com.ss.fashion.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ss.fashion.utils.SharedPrefs;
import com.valtatec.LoadingActivity;
import com.valtatec.R;

import java.util.Map;

/**
 * Receives pushes: keeps this install's token as "regId" (HomeActivity sends it to the backend), and
 * for each message raises the unread count, tells an open screen through PushNotificationReceiver and
 * shows a notification whose tap opens LoadingActivity with the message data as extras.
 */
public class FabyMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "faby_notification";

    @Override
    public void onNewToken(String token) {
        // Each new token overwrites the previous one under the same key.
        SharedPrefs.putString("regId", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The count rises once for every message, whether or not a screen is open.
        NotificationHelper.updateNotificationCount(getApplicationContext(), true);
        Intent event = new Intent(PushNotificationReceiver.ACTION);
        Intent open = new Intent(this, LoadingActivity.class);
        // Both intents receive every data pair as string extras, so the screen and LoadingActivity
        // read the same keys; a message with no data gives both intents no extras.
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            event.putExtra(entry.getKey(), entry.getValue());
            open.putExtra(entry.getKey(), entry.getValue());
        }
        // The broadcast reaches only receivers in this app registered for the action; when none is
        // registered it is dropped and only the notification remains.
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);

        // NEW_TASK lets the tap start the activity from outside an existing task; CLEAR_TOP reuses
        // a LoadingActivity already in the task instead of stacking another one.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond clock is cut to its low 32 bits and used as both the notification id and
        // the request code. Each message therefore gets its own notification and its own
        // PendingIntent, rather than replacing an earlier one's extras; two messages in the same
        // millisecond would share them.
        int id = (int) System.currentTimeMillis();
        // ONE_SHOT lets the tap fire once; IMMUTABLE stops the sender from changing the extras.
        PendingIntent tap = PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel that already exists leaves it in
        // place, so doing this for every message adds no new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Title and body come from the data map, so a missing key gives empty text; auto-cancel
        // removes the notification once it is tapped.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message.getData().get("title"))
                .setContentText(message.getData().get("body"))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }
}
