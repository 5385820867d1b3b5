/*
 * Passes reads straight to the hidden platform class, which returns def when the key is unset.
 */
package com.xiaomi.ai.baselibrary.utils.system;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties.
 */
public class SystemProperties {

    private SystemProperties() {
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
