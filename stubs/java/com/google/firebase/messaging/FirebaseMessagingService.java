// Stand-in for Firebase Cloud Messaging's service base: the app's service registered in the manifest for
// com.google.firebase.MESSAGING_EVENT gets new tokens and data messages on the main thread, as the
// messaging stand-in (FirebaseInstanceId, standin.messaging.MessagingServer) hands them over.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Map;

public class FirebaseMessagingService extends Service {
    private static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands a new token of this install to the app's messaging service. */
    public static void dispatchNewToken(final String token) {
        dispatch(new Call() {
            @Override
            public void on(FirebaseMessagingService service) {
                service.onNewToken(token);
            }
        });
    }

    /** Hands a data message that arrived for this install to the app's messaging service. */
    public static void dispatchMessage(final Map<String, String> data) {
        dispatch(new Call() {
            @Override
            public void on(FirebaseMessagingService service) {
                service.onMessageReceived(new RemoteMessage(data));
            }
        });
    }

    private interface Call {
        void on(FirebaseMessagingService service);
    }

    private static void dispatch(final Call call) {
        final Context app = currentApplication();
        if (app == null) {
            return;
        }
        // Calls run on the main looper with a new service instance created and destroyed per call,
        // where Firebase starts the service through Android and calls it on a worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION).setPackage(app.getPackageName());
                for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
                    try {
                        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance();
                        service.attachBaseContext(app);
                        service.onCreate();
                        call.on(service);
                        service.onDestroy();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
