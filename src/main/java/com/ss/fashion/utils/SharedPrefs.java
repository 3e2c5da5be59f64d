/*
 * Static wrapper over one private SharedPreferences file named fscache. init must run before any
 * other method, since every getter and setter uses the static preferences field; writes go through
 * apply, so they are saved asynchronously. Doubles are kept as their 64-bit long bits because
 * SharedPreferences has no double type.
 */
package com.ss.fashion.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private static SharedPreferences preferences;

    /**
     * Later calls are ignored once the field is set; the application context is used so no
     * activity is retained.
     */
    public static void init(Context context) {

        if (preferences == null)
            preferences = context.getApplicationContext().getSharedPreferences("fscache", Context.MODE_PRIVATE);

    }

    public static void remove(String name) {

        preferences.edit().remove(name).apply();

    }

    public static void putDouble(String name, double value) {

        final SharedPreferences.Editor editor = preferences.edit();

        // Stored as a long, so the key must be read back through getDouble to get the double
        // value.
        editor.putLong(name, Double.doubleToRawLongBits(value));

        editor.apply();

    }

    public static void putInt(String name, int value) {

        final SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(name, value);

        editor.apply();

    }

    public static void putLong(String name, long value) {

        final SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(name, value);

        editor.apply();

    }

    public static void putString(String name, String value) {

        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString(name, value);

        editor.apply();

    }

    public static void putBoolean(String name, boolean value) {

        final SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(name, value);

        editor.apply();

    }

    public static double getDouble(String name, double def) {

        // The default is encoded the same way, so a missing key with default 1.5 turns into bits
        // and back into 1.5.
        return Double.longBitsToDouble(preferences.getLong(name, Double.doubleToLongBits(def)));

    }

    public static int getInt(String name, int def) {

        return preferences.getInt(name, def);

    }

    public static String getString(String name, String def) {

        return preferences.getString(name, def);

    }

    public static String getString(String name) {

        // A missing key gives null.
        return getString(name, null);

    }


    public static boolean getBoolean(String name) {

        return getBoolean(name, false);

    }

    public static boolean getBoolean(String name, boolean def) {

        return preferences.getBoolean(name, def);

    }

    public static String getStringOrDefault(String key) {

        // A missing key gives the four-letter text NULL, not a null reference.
        return getString(key, "NULL");

    }

    public static int getIntOrDefault(String key) {

        // A missing key gives -1, which cannot be told apart from a stored -1.
        return getInt(key, -1);

    }
}
