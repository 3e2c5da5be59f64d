/*
 * Builds request addresses from numbered strings, and the user headers that every GsonRequest
 * sends.
 */
package com.ss.fashion.utils.network;

import com.ss.fashion.core.CoreLinker;
import com.ss.fashion.utils.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Backend addresses. Each route is asked for by number from CoreLinker; the base address is a
 * setting (system property "faby.baseUrl") that points at this machine.
 */
public class NetworkConfig {

    /**
     * Public and mutable, so it can be changed at run time; addresses built before a change keep
     * the old base. Routes are appended with no separator, so the base keeps its trailing slash.
     */
    public static String baseUrl = System.getProperty("faby.baseUrl", "http://127.0.0.1:8080/api/");

    /**
     * Full address of the numbered route: the base address followed by the route's template.
     */
    public static String getPrefixedString(int type) {
        return baseUrl + CoreLinker.getStr(type);
    }

    /**
     * The numbered string itself, e.g. a query-parameter name.
     */
    public static String getString(int type) {
        return CoreLinker.getStr(type);
    }

    /**
     * The first numbered route on the base address, followed by the second numbered string.
     */
    public static String concatStrings(int first, int second) {
        // The two parts are joined with nothing in between: baseUrl, then the first route's text,
        // then the second string.
        return getPrefixedString(first) + CoreLinker.getStr(second);
    }

    /**
     * Headers that name the signed-in user to the backend.
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        // A missing id is sent as "0" and a missing token as an empty value, so both headers are
        // always present.
        headers.put("userId", String.valueOf(SharedPrefs.getInt("userid", 0)));
        headers.put("token", SharedPrefs.getString("userToken", ""));
        return headers;
    }
}
