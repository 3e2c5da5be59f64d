/*
 * Logging calls whose bodies are empty, so every message and exception is dropped.
 */
package com.ss.fashion.utils;

public class Logger {

    public static void info(String string) {

    }

    public static void error(Throwable ex) {

    }

    public static void debug(String string) {

    }
}
