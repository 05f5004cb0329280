package com.jv.materialfalcon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jv.materialfalcon.application.App;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility for performing simple operations on preferences
 */
public class Prefs {

    // //////////////////////////////////////////////////////////////
    // BASIC OPERATIONS:
    // //////////////////////////////////////////////////////////////

    /**
     * Get preferences
     *
     * @return default preferences file
     */
    private static SharedPreferences getPreferences() {
        // Always the file named "preferences". Requires App.onCreate to have run.
        return App.getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Get boolean like get from shared preferences
     *
     * @param key          key to get the boolean for
     * @param defaultValue value to default to if key doesn't exist
     * @return the boolean associated with the key
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Get string set like get from shared preferences
     *
     * @param key key to get set of strings for
     * @return set of strings associated with key
     */
    public static Set<String> getStringSet(String key) {
        // A missing key yields a new empty set. A returned set must not be modified; copy it
        // before changing it.
        return getPreferences().getStringSet(key, new HashSet<String>());
    }

    /**
     * Store boolean in shared preferences
     * @param key to store the boolean with
     * @param value to store
     */
    public static void putBoolean(String key, boolean value) {
        // commit writes synchronously and blocks until the write finishes.
        getPreferences().edit().putBoolean(key, value).commit();
    }

    /**
     * Store long in shared preferences
     * @param key key to store long with
     * @param value to be stored
     */
    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    /**
     * Get long from shared preferences
     * @param key key to get long from
     * @return long value from preferences
     */
    public static long getLong(String key) {
        // A missing key reads as 0.
        return getPreferences().getLong(key, 0);
    }

    /**
     * Store string set into shared preferences
     * @param key key to store set of strings with
     * @param set to be stored
     */
    public static void putStringSet(String key, Set<String> set) {
        // Callers pass a newly built set rather than the one returned by getStringSet.
        getPreferences().edit().putStringSet(key, set).commit();
    }
}
