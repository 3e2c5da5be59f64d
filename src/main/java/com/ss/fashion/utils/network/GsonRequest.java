/*
 * GET counterpart of JsonRequest; both parse through parseJson, the static helper defined here.
 * Volley calls getHeaders when sending, parseNetworkResponse on a worker thread, and
 * deliverResponse on the main thread with the parsed object.
 */
package com.ss.fashion.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET request, naming the signed-in user in its headers, whose JSON answer Gson turns into the given class or type.
 */
public class GsonRequest<T> extends Request<T> {

    private final Type type;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A Class is also a Type, so both constructors end in the second one; for generic results
        // such as lists, pass a TypeToken's type.
        this(url, (Type) clazz, listener, errorListener);
    }

    public GsonRequest(String url, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers are rebuilt from prefs each time Volley asks for them, so they carry the
        // user stored at send time.
        return NetworkConfig.buildHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response, type);
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener silently drops the result.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Package-private so that JsonRequest can reuse it.
     */
    static <T> Response<T> parseJson(NetworkResponse response, Type type) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares. An
            // empty body makes Gson return null, which is delivered as a successful null result.
            T result = new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            // Malformed JSON or a type mismatch becomes a ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }
}
