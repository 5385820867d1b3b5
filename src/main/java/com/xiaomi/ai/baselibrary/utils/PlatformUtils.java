/*
 * Classifies the device's hardware name into one of the three platform codes below, logging the
 * name and the result on each call.
 */
package com.xiaomi.ai.baselibrary.utils;

import android.os.Build;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

public class PlatformUtils
{
    public static final int PLATFORM_UNKNOWN = -1; //平台未知
    public static final int PLATFORM_QCOM = 0; //平台高通
    public static final int PLATFORM_MTK = 1; //平台 MTK

    private static final String TAG = "AiSmartLog_" + PlatformUtils.class.getSimpleName();

    /**
     *  获取平台信息
     *
     * @return
     *      认为Build.HARDWARE 为qcom 就一定为高通平台
     *      认为Build.HARDWARE 为mt 开头的为联发科平台
     */
    public static int getPlatform() {
        int platform = PLATFORM_UNKNOWN;
        String hardware = Build.HARDWARE;
        SmartLog.d(TAG, "hardware: " + hardware);
        // String.matches needs the whole name to fit, so only exactly "qcom" counts; the second
        // pattern takes "mt" with any run of digits, such as "mt6789" or bare "mt", but not
        // "mt6789a".
        if (hardware.matches("qcom")) {
            platform = PLATFORM_QCOM;
            SmartLog.d(TAG, "platform: qcom");
        } else if (hardware.matches("mt[0-9]*")) {
            platform = PLATFORM_MTK;
            SmartLog.d(TAG, "platform: mtk");
        } else {
            platform = PLATFORM_UNKNOWN;
            SmartLog.e(TAG, "platform: unknown");
        }
        return platform;
    }
}
