/*
 * POST variant that shares GsonRequest's parsing. Volley's toolbox JsonRequest supplies the body
 * bytes and the content type, and delivers the result to the listener passed to super.
 */
package com.ss.fashion.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.lang.reflect.Type;

/**
 * POST request with a JSON body (application/json; charset=utf-8) whose JSON answer Gson turns
 * into the given class or type.
 */
public class JsonRequest<T> extends com.android.volley.toolbox.JsonRequest<T> {

    private final Type type;

    public JsonRequest(String url, String body, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(url, body, (Type) clazz, listener, errorListener);
    }

    public JsonRequest(String url, String body, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // This class does not override getHeaders, so unlike GsonRequest it does not add the
        // userId and token headers.
        super(Method.POST, url, body, listener, errorListener);
        this.type = type;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Applies the same UTF-8 decoding and ParseError rule as GET requests.
        return GsonRequest.parseJson(response, type);
    }
}
