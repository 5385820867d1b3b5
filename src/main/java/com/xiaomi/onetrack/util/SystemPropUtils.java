/*
 * Reads Android system properties through reflection and delegates cause chaining to the BeanUtils
 * singleton.
 */
package com.xiaomi.onetrack.util;

import android.util.Log;

import java.lang.reflect.Method;

import org.apache.commons.beanutils.BeanUtilsBean;

public final class SystemPropUtils {
    public static String getSystemProperty(String key) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // The empty default is returned for an unset key, and any Throwable during lookup is
            // logged and also yields an empty string.
            return (String) method.invoke(null, key, "");
        } catch (Throwable th) {
            Log.e(Logger.formatTag("SystemProperties"), "get e" + th.getMessage());
            return "";
        }
    }

    public static boolean initCause(Throwable throwable, Throwable cause) {
        return BeanUtilsBean.getInstance().initCause(throwable, cause);
    }
}
