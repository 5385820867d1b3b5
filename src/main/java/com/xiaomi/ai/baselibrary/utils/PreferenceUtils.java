/*
 * Each call fetches the SharedPreferences object again, from the default file or from the named
 * file opened MODE_PRIVATE, and reads or writes a single key. Longs and removal work on the
 * default file only, ints on a named file only.
 */
package com.xiaomi.ai.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference access: the calls without a file name use the app's default preferences, the calls
 * with one use that named file. Writes are committed at once and answer whether they were stored.
 */
public class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String def) {
        // A key stored under another type makes the getter throw ClassCastException rather than
        // return def.
        return prefs(context).getString(key, def);
    }

    public static String getStringValue(Context context, String fileName, String key, String def) {
        return prefs(context, fileName).getString(key, def);
    }

    public static boolean setStringValue(Context context, String key, String value) {
        // commit writes synchronously on the calling thread and returns false if the write to
        // storage failed, so it blocks the caller until the file is written.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean setStringValue(Context context, String fileName, String key, String value) {
        return prefs(context, fileName).edit().putString(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static boolean getBooleanValue(Context context, String fileName, String key, boolean def) {
        return prefs(context, fileName).getBoolean(key, def);
    }

    public static boolean setBooleanValue(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean setBooleanValue(Context context, String fileName, String key, boolean value) {
        return prefs(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static long getLongValue(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static boolean setLongValue(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }

    public static boolean setIntValue(Context context, String fileName, String key, int value) {
        return prefs(context, fileName).edit().putInt(key, value).commit();
    }

    public static boolean removeValue(Context context, String key) {
        // Removing a key that isn't there still commits, and returns true when the write succeeds.
        return prefs(context).edit().remove(key).commit();
    }

    /**
     * Empties the named preference file.
     */
    public static boolean clearPreference(Context context, String fileName) {
        // Clears every key in the named file only; the default preferences are untouched.
        return prefs(context, fileName).edit().clear().commit();
    }
}
