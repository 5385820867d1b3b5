/*
 * Produces a lowercase hex MD5 fingerprint of the first signing certificate of this app or of a
 * named package; both public lookups share the hashing helper and return an empty string on any
 * exception.
 */
package com.xiaomi.ai.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignaturesUtil {

    private static final String TAG = "AiSmartLog_SignaturesUtil";

    private static String getSignValidString(byte[] cert) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(cert);
        String resultString = toHexString(messageDigest.digest());
        return resultString;
    }

    public static String getSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 64);
            // Any exception, such as an unknown package or a null or empty signatures array, is
            // caught below and yields an empty string.
            return getSignValidString(packageInfo.signatures[0].toByteArray());
        } catch (Exception e) {
            SmartLog.e(TAG, "getSignature exception!");
        }
        return "";
    }

    public static String getTheOtherSignature(Context context, String otherName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    otherName, 64);
            return getSignValidString(packageInfo.signatures[0].toByteArray());
        } catch (Exception e) {
            SmartLog.e(TAG, "getSignature exception!");
        }
        return "";
    }

    /**
     * convert byte array to hex string
     */
    public static String toHexString(byte[] keyData) {
        // Null input gives null; an empty array gives an empty string.
        if (keyData == null) {
            return null;
        }
        int expectedStringLen = keyData.length * 2;
        StringBuilder sb = new StringBuilder(expectedStringLen);
        for (int i = 0; i < keyData.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes "ff"; one-digit
            // results are padded, so 10 becomes "0a", keeping two characters per byte and 32 for
            // an MD5 digest.
            String hexStr = Integer.toString(keyData[i] & 0x00FF, 16);
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            sb.append(hexStr);
        }
        return sb.toString();
    }
}
