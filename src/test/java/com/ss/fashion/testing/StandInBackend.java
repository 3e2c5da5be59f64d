/*
 * A JUnit rule that gives each test its own backend and app state. before resets the shared-prefs
 * singleton and the geocoder address, and starts a Backend from the seed file on a port the system
 * picks. It then points the base url and the config url at that backend before building the
 * request queue. after stops the server. Reply and awaitAnswerTo let tests wait for Volley answers
 * by draining the main looper, which is where Volley delivers them.
 */
package com.ss.fashion.testing;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.ss.fashion.utils.network.RequestManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Gives each test fresh app prefs and no geocoder address, starts the stand-in backend on a free
 * port, points NetworkConfig and the app config address at it and sets up the app's request queue.
 */
public class StandInBackend extends ExternalResource {

    /**
     * Created anew in each before(), so data one test adds never reaches the next.
     */
    private Backend backend;

    @Override
    protected void before() throws Throwable {
        // SharedPrefs keeps the first preferences it was given, which outlive a test here: each
        // test starts on its own application's.
        Field preferences = SharedPrefs.class.getDeclaredField("preferences");
        // The field is static, so set takes null as the instance. Clearing it lets the init below
        // store this test's preferences.
        preferences.setAccessible(true);
        preferences.set(null, null);
        SharedPrefs.init(RuntimeEnvironment.getApplication());
        // Static as well, so without this reset a previous test's address would carry over.
        DeviceGeocoder.address = null;
        backend = new Backend("stubs/seed.json");
        // The value returned by start(0) becomes the port. For example, 41234 gives a base url
        // ending in :41234/api/.
        NetworkConfig.baseUrl = "http://127.0.0.1:" + backend.start(0) + "/api/";
        // Set before any screen starts, so the app config is fetched from this same server's
        // config.json.
        System.setProperty("faby.configUrl", NetworkConfig.baseUrl + "config.json");
        // Built last, against this test's application, once prefs and urls are in place.
        RequestManager.init(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        // Stops this test's server so no later test reaches it.
        backend.stop();
    }

    public Backend get() {
        return backend;
    }

    /**
     * Waits for the answer to a GET of url. Volley holds a second GET of a url back until the first
     * one's answer is in, so a screen's own pending GET of it has been answered by then.
     */
    public static void awaitAnswerTo(String url) throws InterruptedException {
        Reply<String> reply = new Reply<>();
        // The same Reply object serves as both the success listener and the error listener.
        RequestManager.getInstance().add(new StringRequest(url, reply, reply));
        reply.await();
    }

    /** Listener for one Volley request; await() runs the main looper until the answer comes. */
    public static class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * Volley sets these on the main looper, which await drains. A null answer is treated as no
         * answer yet.
         */
        private T value;
        private VolleyError error;

        @Override
        public void onResponse(T response) {
            value = response;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            error = volleyError;
        }

        public T await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Stops at the first answer, the first error or the 10 s deadline, whichever comes
            // first.
            while (value == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // An error takes precedence over a value and is kept as the AssertionError's cause.
            if (error != null) throw new AssertionError("request failed", error);
            if (value == null) throw new AssertionError("no answer in 10 s");
            return value;
        }
    }
}
