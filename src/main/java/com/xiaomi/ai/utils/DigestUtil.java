/*
 * Computes the MD5 hex digest of a string's UTF-8 bytes. The hex encoding uses lowercase letters
 * and always gives two characters per byte.
 */
package com.xiaomi.ai.utils;

import com.xiaomi.ai.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
    public static String md5(String src) {
        // Null or zero-length input returns null instead of the digest of no bytes.
        if (TextUtil.isEmpty(src)) {
            return null;
        }
        String err;
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            return toHexString(bytes);
        } catch (UnsupportedEncodingException e) {
            err = "UnsupportedEncodingException";
        } catch (NoSuchAlgorithmException e2) {
            err = "NoSuchAlgorithmException";
        }
        // Reached only when a checked exception was caught; the error is logged and null is
        // returned.
        Logger.e("DigestUtils", err);
        return null;
    }

    public static String toHexString(byte[] data) {
        int dataLength = data.length;
        // Sized at two characters per byte, e.g. a 16-byte MD5 gives 32 characters.
        StringBuilder stringBuilder = new StringBuilder(dataLength << 1);
        for (byte b : data) {
            // Masking turns a signed byte into 0–255, e.g. byte -1 becomes 255 and prints "ff".
            int v = b & 255;
            // Pads values below 16, so 10 prints "0a" rather than "a".
            if (v < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(Integer.toHexString(v));
        }
        return stringBuilder.toString();
    }
}
