package com.xiaomi.ai.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference access: the calls without a file name use the app's default preferences, the calls
 * with one use that named file.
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
        return prefs(context).getString(key, def);
    }

    public static String getStringValue(Context context, String fileName, String key, String def) {
        return prefs(context, fileName).getString(key, def);
    }

    public static void setStringValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setStringValue(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static boolean getBooleanValue(Context context, String fileName, String key, boolean def) {
        return prefs(context, fileName).getBoolean(key, def);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBooleanValue(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void setLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void setIntValue(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Empties the named preference file.
     */
    public static void clearPreference(Context context, String fileName) {
        prefs(context, fileName).edit().clear().apply();
    }
}
