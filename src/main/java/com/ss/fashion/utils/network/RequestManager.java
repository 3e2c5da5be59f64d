/*
 * Process-wide holder for the request queue; callers use getInstance().add(request).
 */
package com.ss.fashion.utils.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue; init runs when the application starts.
 */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context is used so that the queue never holds on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static void init(Context context) {
        // Calling init again replaces the instance and its queue; requests already in the old
        // queue still run there.
        instance = new RequestManager(context);
    }

    public static RequestManager getInstance() {
        // Null until init has run.
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }
}
