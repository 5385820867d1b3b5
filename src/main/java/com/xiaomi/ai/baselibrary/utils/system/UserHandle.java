/*
 * Exposes hidden android.os.UserHandle constants and methods through reflection. The four
 * constants are each read once at class initialisation by the matching getter. The int ones fall
 * back to -9999 and MU_ENABLED falls back to false, and each failure is logged. isSystemUser
 * compares getUserId of the process uid with USER_OWNER, so its answer relies on both reflective
 * reads succeeding.
 */
package com.xiaomi.ai.baselibrary.utils.system;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射读取 android.os.UserHandle 中的隐藏字段和方法
 */
public class UserHandle {
    private static final String TAG = SmartLog.TAG_AI_SMARTLOG_PRE + "UserHandle";

    /**
     * Static initialisers run in declaration order, each doing its own reflective read. A failed
     * read never stops class loading because every getter catches Exception.
     */
    public static final int USER_NULL = getUserNull();

    public static final int USER_OWNER = getUserOwner();

    public static final boolean MU_ENABLED = getMuEnable();

    public static final int PER_USER_RANGE = getPerUserRange();

    public static boolean getMuEnable() {
        boolean result = false;
        try {
            Class cls = Class.forName("android.os.UserHandle");
            Field field =cls.getField("MU_ENABLED");
            field.setAccessible(true);
            result =(boolean) field.get(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "getMuEnable e", e);
            result = false;
        }

        return result;
    }

    /**
     * 获取失败返回 -9999
     */
    public static int getPerUserRange() {
        int result = -9999;
        try {
            Class cls = Class.forName("android.os.UserHandle");
            Field field =cls.getField("PER_USER_RANGE");
            field.setAccessible(true);
            result =(int) field.get(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "getPerUserRange e", e);
            result = -9999;
        }

        return result;
    }

    public static  int getUserId(int userUid) {
        // Stays 0 when reflection fails or the result is not an Integer. Unchecked exceptions such
        // as IllegalArgumentException are outside the catch list and propagate. Caught failures
        // are printed rather than logged through SmartLog.
        int result = 0;
        try {
            Class<?> cls = Class.forName("android.os.UserHandle");
            Method method = cls.getMethod("getUserId", int.class);
            Object o = method.invoke(null, userUid);
            if (o instanceof Integer) {
                result = (Integer)o;
            }
        } catch ( ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取失败返回 -9999
     */
    public static int getUserNull() {
        int result = -9999;
        try {
            Class cls = Class.forName("android.os.UserHandle");
            Field field =cls.getField("USER_NULL");
            field.setAccessible(true);
            result =(int) field.get(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "getUserNull e", e);
            result = -9999;
        }

        return result;
    }

    /**
     * 获取失败返回 -9999
     */
    public static int getUserOwner() {
        int result = -9999;
        try {
            Class cls = Class.forName("android.os.UserHandle");
            Field field =cls.getField("USER_OWNER");
            field.setAccessible(true);
            result =(int) field.get(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "getUserOwner e", e);
            result = -9999;
        }

        return result;
    }

    /**
     * 当前进程的 user id 是否是系统用户
     */
    public static boolean isSystemUser() {
        int userId = getUserId(android.os.Process.myUid());
        SmartLog.i(TAG,"user id : "+userId);
        // When both reads work, this compares the user id of the process uid with the owner
        // constant. If getUserId fell back to 0 while USER_OWNER fell back to -9999, the result is
        // false.
        return userId == USER_OWNER;
    }

    public static final int myUserId() {
        // Unlike getUserId, which falls back to 0, any failure here returns -9999, the same value
        // the constant getters use.
        int result = 0;
        try {
            Class cls = Class.forName("android.os.UserHandle");
            Method method = cls.getMethod("myUserId");
            result = (int) method.invoke(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "collectCertificates e", e);
            result = -9999;
        }
        return result;
    }

}
