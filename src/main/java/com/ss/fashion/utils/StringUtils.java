/*
 * Blank test: true for null, empty or whitespace-only strings.
 */
package com.ss.fashion.utils;

public class StringUtils {

    public static boolean isBlank(String string) {

        return string == null || string.trim().equals("");

    }
}
