/*
 * Volley runs parseNetworkResponse on a worker thread, where the body bytes are wrapped together
 * with cache headers parsed from the response. deliverResponse then hands those bytes to the
 * listener on the main thread.
 */
package com.ss.fashion.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * GET request that hands on the raw bytes of the answer, e.g. an image file.
 */
public class ByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    /**
     * May be null; getHeaders then falls back to Volley's default, which is an empty map.
     */
    private final Map<String, String> headers;

    public ByteArrayRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // No parse error is ever produced here: any body, empty included, is passed on as is.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    /**
     * The tag names what is downloaded, e.g. the file name the bytes are saved under.
     */
    @Override
    public String getTag() {
        // Casts the stored tag, so a tag set as any type other than String throws
        // ClassCastException here.
        return (String) super.getTag();
    }
}
