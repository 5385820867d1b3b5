package com.xiaomi.ai.offline.utils;

import com.xiaomi.ai.utils.DigestUtil;

/**
 * MD5 of a text as 32 lower-case hex digits (null for null or empty text); the same digest as
 * {@link DigestUtil#md5}, under the name the offline engine calls.
 */
public final class DigestUtils {
    private DigestUtils() {
    }

    public static String getMD5(String text) {
        return DigestUtil.md5(text);
    }
}
