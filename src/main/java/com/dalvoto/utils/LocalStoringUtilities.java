/*
 * Wraps one private SharedPreferences file, opened through the app context on each call, behind
 * static store and get methods. Objects pass through the shared Gson as JSON strings, while
 * booleans, longs and string sets are stored directly. Each write uses apply, so the value is in
 * memory at once and reaches disk in the background.
 */
package com.dalvoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvoto.DalvoToApp;
import com.dalvoto.gson.GsonUtilities;

import java.util.HashSet;
import java.util.Set;

/**
 * Key-value store of the app in SharedPreferences; objects are kept as JSON. Storing null removes
 * the key, so a later getData returns null.
 */
public class LocalStoringUtilities {

    private static final String PREFS_NAME = "dalvoto:local_storage";

    /**
     * The lookup runs on each call; the platform returns the same instance for the same name.
     */
    private static SharedPreferences prefs() {
        return DalvoToApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static <T> void storeData(String key, T value) {
        if (value == null) {
            removeData(key);
        } else {
            prefs().edit().putString(key, GsonUtilities.getGson().toJson(value)).apply();
        }
    }

    public static <T> T getData(String key, Class<T> cls) {
        String json = prefs().getString(key, null);
        // Example: after storeData("k", point), getData("k", LocationPoint.class) returns a new
        // object parsed from the JSON, not the stored instance.
        return json == null ? null : GsonUtilities.getGson().fromJson(json, cls);
    }

    public static void storeBool(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(String key) {
        // A missing key reads as false, just as getLong gives 0.
        return prefs().getBoolean(key, false);
    }

    public static void storeLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void storeStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }

    /**
     * Never null: a missing key gives an empty set.
     */
    public static Set<String> getStringSet(String key) {
        // Copied because the set the platform returns must not be modified.
        return new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
    }

    public static void removeData(String key) {
        prefs().edit().remove(key).apply();
    }
}
