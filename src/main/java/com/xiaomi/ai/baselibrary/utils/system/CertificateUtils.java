/*
 * Delegates certificate collection and signature comparison to miui.util.CertificateUtils through
 * reflection, so callers work where that class is absent. Any lookup or invocation failure is
 * logged and mapped to a fixed fallback: false for collection and -3 for comparison.
 */
package com.xiaomi.ai.baselibrary.utils.system;

import android.content.pm.Signature;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

public class CertificateUtils {
    private static final String TAG = SmartLog.TAG_AI_SMARTLOG_PRE + "CertificateUtils";

    public static boolean collectCertificates(File file, Set<Signature> set) {
        boolean result = false;
        try {
            Class cls = Class.forName("miui.util.CertificateUtils");
            Method method = cls.getMethod("collectCertificates", File.class, Set.class);
            result = (boolean) method.invoke(null,file, set);
        } catch (Exception e) {
            SmartLog.e(TAG, "collectCertificates e", e);
            result = false;
        }
        return result;
    }

    public static int compareSignatures(Signature[] firstSignatures, Signature[] secondSignatures) {
        // The same -3 is used when reflection throws, so a delegate that itself returns -3 cannot
        // be told apart from a failed call.
        int result = -3;
        try {
            Class cls = Class.forName("miui.util.CertificateUtils");
            Method method = cls.getMethod("compareSignatures", Signature[].class,Signature[].class);
            result = (int) method.invoke(null,firstSignatures, secondSignatures);
        } catch (Exception e) {
            SmartLog.e(TAG, "compareSignatures e", e);
            result = -3;
        }
        return result;
    }

}
