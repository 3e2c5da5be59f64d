// Stand-in for the Firebase Cloud Messaging server: hands a data message sent to a device token to the device that holds that token in this process; a message to an unknown token is dropped.
package standin.messaging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class MessagingServer {
    private static final Map<String, Consumer<Map<String, String>>> devices = new ConcurrentHashMap<>();

    private MessagingServer() {
    }

    /** A device that now holds this token. */
    public static void register(String token, Consumer<Map<String, String>> device) {
        devices.put(token, device);
    }

    public static void unregister(String token) {
        devices.remove(token);
    }

    /** Sends a data message; false when no device holds the token. */
    public static boolean send(String token, Map<String, String> data) {
        Consumer<Map<String, String>> device = token == null ? null : devices.get(token);
        if (device == null) {
            return false;
        }
        // Runs the device's handler on the caller's thread before returning, unlike FCM, which
        // delivers asynchronously.
        device.accept(data);
        return true;
    }
}
