// Stand-in for Firebase Instance ID: an id for this install, made here and kept until it is deleted; a new
// one is registered with the messaging stand-in (standin.messaging.MessagingServer) and handed to the
// app's messaging service, as Firebase does.
package com.google.firebase.iid;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import standin.messaging.MessagingServer;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized void deleteInstanceId() throws IOException {
        if (token != null) MessagingServer.unregister(token);
        token = null;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Made and returned at once here; Firebase's getToken may return null while a token is
            // fetched and reports it later through onNewToken.
            token = UUID.randomUUID().toString().replace("-", "");
            MessagingServer.register(token, new Consumer<Map<String, String>>() {
                @Override
                public void accept(Map<String, String> data) {
                    FirebaseMessagingService.dispatchMessage(data);
                }
            });
            FirebaseMessagingService.dispatchNewToken(token);
        }
        return token;
    }
}
