/*
 * Reads the hidden android.os.Build.IS_DEBUGGABLE flag through reflection once, during class
 * initialisation, and caches it in IS_DEBUGGABLE. Any failure, whether the class, the field or the
 * cast, is logged and treated as false.
 */
package com.xiaomi.ai.baselibrary.utils.system;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.lang.reflect.Field;

/**
 * 通过反射读取 android.os.Build 中的隐藏字段
 */
public class Build {
    private static final String TAG = SmartLog.TAG_AI_SMARTLOG_PRE + "Build";


    public static final boolean IS_DEBUGGABLE = getDebuggable();
    public static final boolean getDebuggable() {
        boolean result = false;
        try {
            Class cls = Class.forName("android.os.Build");
            Field field =cls.getField("IS_DEBUGGABLE");
            field.setAccessible(true);
            result =(boolean) field.get(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "getDebuggable e", e);
            result = false;
        }

        return result;
    }

}
