/*
 * Wraps three SharedPreferences files. "function_intervention" holds server-pushed switches, the
 * upload count and the CTA state, and no method here writes to it. "speech" holds string and long
 * values written with apply. The package-name "_preferences" file, the same one PreferenceManager
 * uses by default, backs the typed getters and setters, which write with commit. Each key lives in
 * one file only, so a value written by writeKeyValue is not seen by getString, and the reverse
 * also holds. Every reader returns a fixed default or the caller's default when the key is absent.
 */
package com.xiaomi.ai.offline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.ai.offline.log.SLogger;

public final class PreferenceUtil {
    private static final String FILE_NAME = "speech";

    private static final String OFFLINE_SWITCH = "xiaoai_edge_switch";
    private static final String FUNCTION_INTERVENTION_PREFERENCE_NAME = "function_intervention";
    private static final String TAG = "PreferenceUtil";
    private static final String UPLOAD_AUDIO_NUMBER = "xiaoai_audio_number";

    private static final String FUNCTION_ENABLE = "1";
    private static final int DEFAULT_UPLOAD_NUMBER = 20;
    /**
     * These are the positions of the switches within the colon-separated OFFLINE_SWITCH value.
     */
    private static final int OFFLINE_INDEX = 0;
    private static final int REJECT_INDEX = 1;
    private static final int EOS_INDEX = 2;

    private static final String XIAOAI_CTA_STATE = "xiaoai_cta_state";

    /**
     * 保存拒识、截断、离线等动态下发开关的信息
     */
    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(FUNCTION_INTERVENTION_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * 上传的录音个数
     */
    public static int getUploadAudioNumber(Context context) {
        // Falls back to 20 when no count has been stored.
        return getPreference(context).getInt(UPLOAD_AUDIO_NUMBER, DEFAULT_UPLOAD_NUMBER);
    }

    /**
     * 是否开启截断功能
     */
    public static boolean isEosEnable(Context context) {
        return getSwitchEnable(context, EOS_INDEX);
    }

    /**
     * 是否开启离线功能
     */
    public static boolean isOfflineEnable(Context context) {
        return getSwitchEnable(context, OFFLINE_INDEX);
    }

    /**
     * 是否开启拒识功能
     */
    public static boolean isRejectEnable(Context context) {
        return getSwitchEnable(context, REJECT_INDEX);
    }

    private static boolean getSwitchEnable(Context context, int index) {
        String config = getPreference(context).getString(OFFLINE_SWITCH, null);
        if (TextUtils.isEmpty(config)) {
            // An absent or empty switch string leaves every feature on.
            return true;
        }
        String[] splits = config.split(":");
        if (splits.length != 3) {
            SLogger.e(TAG, "default config is error");
            // A value without exactly three parts, such as "1:0", also leaves every feature on
            // instead of failing.
            return true;
        }
        // For a stored value "1:0:1" this gives offline on, reject off and EOS on. Each part is
        // trimmed, so "1 : 0 : 1" reads the same, and any part other than "1" means off.
        return FUNCTION_ENABLE.equals(splits[index].trim());
    }

    public static boolean getCtaState(Context context) {
        return getPreference(context).getBoolean(XIAOAI_CTA_STATE, false);
    }


    /**
     * restore boolean
     */

    public static boolean getBoolean(Context context, String name) {
        // Reads the default preferences file. As with every SharedPreferences getter, a key stored
        // with another type throws ClassCastException instead of returning the default.
        return getDefaultSharedPreferences(context).getBoolean(name, false);
    }

    /**
     * restore data
     */
    public static int getInt(Context context, String name) {
        return getDefaultSharedPreferences(context).getInt(name, 0);
    }

    /**
     * restore k-v//从本地文件取出键值保存到变量
     */
    public static String readKeyValue(Context context, String key) {
        // Reads the "speech" file, which is separate from the file used by getString and getValue.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void removeKeyValue(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 读取long类型的值
     */
    public static long readLongValue(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void clearKeyValues(Context context) {
        //获取SharedPreferences对象
        SharedPreferences.Editor sharedPre
                = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Clears only the "speech" file; the other two files keep their values.
        sharedPre.clear();
        //提交当前数据
        sharedPre.apply();
    }

    public static String getValue(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    public static boolean setValue(Context context, String key, String value) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        // commit writes synchronously and returns whether the write succeeded. The "speech"
        // writers instead use apply, which queues the write and reports nothing.
        return preferences.edit().putString(key, value).commit();
    }

    //从sp里面获取值
    public static boolean getValue(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defaultValue);
    }

    //往sp里面设置值
    public static boolean setValue(Context context, String key, boolean value) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // Identical to putBoolean: both store in the default file with commit.
        return sp.edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        // Builds the file name from the package name; for example, package a.b gives
        // a.b_preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    //往sp里面设置值
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.edit().putBoolean(key, value).commit();
    }

    //往sp里面设置值
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.edit().putString(key, value).commit();
    }

    //从sp里面获取值
    public static String getString(Context context, String key, String defvalue) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getString(key, defvalue);
    }

    //往sp里面设置值
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.edit().putLong(key, value).commit();
    }

    //从sp里面获取值
    public static long getLong(Context context, String key) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // getLong and readLongValue both default to 0 but read different files.
        return sp.getLong(key, 0L);
    }

    //往sp里面设置值
    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.edit().putInt(key, value).commit();
    }

    //存入键值对//数据存入本地文件
    public static void writeKeyValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so readKeyValue sees
        // the new value immediately, even before it reaches disk.
        editor.apply();
    }

    //存入键值对//数据存入本地文件
    public static void writeLongValue(Context context, String key, long value) {
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        //实例化Editor对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        //提交
        editor.apply();
    }

    private PreferenceUtil() {
    }
}
