// Stand-in for Firebase Cloud Messaging: keeps the topics this install is subscribed to (nothing is sent to topics; pushes reach this install by its token, see FirebaseInstanceId).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Any name is kept and nothing is returned, where Firebase validates topic names and
        // returns a Task.
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** For tests: whether this install is subscribed to the topic. */
    public boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
