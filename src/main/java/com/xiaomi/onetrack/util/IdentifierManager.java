/*
 * Looks up an ID provider class by reflection once at class load and exposes its OAID lookup,
 * returning an empty string whenever the provider or method is absent or the call fails.
 */
package com.xiaomi.onetrack.util;

import android.content.Context;

import java.lang.reflect.Method;

public final class IdentifierManager {
    private static Class<?> clazz;
    private static Method method_getOAID;
    private static Object idProvider;

    static {
        try {
            clazz = Class.forName("com.android.id.impl.IdProviderImpl");
            idProvider = clazz.newInstance();
            clazz.getMethod("getUDID", Context.class);
            // Fields are assigned in order, so a failure on a later lookup still leaves the
            // instance and this method set.
            method_getOAID = clazz.getMethod("getOAID", Context.class);
            clazz.getMethod("getVAID", Context.class);
            clazz.getMethod("getAAID", Context.class);
        } catch (Exception e) {
            Logger.logException("IdentifierManager", "reflect exception!", e);
        }
    }

    public static String getOAID(Context context) {
        if (idProvider == null || method_getOAID == null) {
            return "";
        }
        try {
            Object result = method_getOAID.invoke(idProvider, context);
            // A null result also maps to an empty string, so callers never receive null.
            if (result != null) {
                return (String) result;
            }
            return "";
        } catch (Exception e) {
            Logger.logException("IdentifierManager", "invoke exception!", e);
            return "";
        }
    }
}
