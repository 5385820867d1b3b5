/*
 * Recognizes client apps by comparing a given app name with fixed known names, ignoring case.
 * Every predicate goes through equalsInLowerCase. It appends "" to both sides, so a null name
 * becomes the text "null" and fails to match instead of throwing. isVoiceAssistantApp combines the
 * old name with the four names counted as the new voice assistant.
 */
package com.xiaomi.ai.domain.alarm.utils;

public class AppNameUtils {
    public static String LIBAI_APP_NAME = "xiaomi.watch.mars";
    public static String ZIMI_CLOCK_APP_NAME = "zimi.clock.myk01";

    public static String OLD_VOICE_ASSISTANT_APP_NAME = "Voice Assistant";
    public static String NEW_VOICE_ASSISTANT_APP_NAME = "MIAI";
    public static String PAD_APP_NAME = "pad_miui_voiceassist";
    public static String NEW_VOICE_ASSISTANT_APP_NAME_1 = "miui_voiceassist_test";
    public static String NEW_VOICE_ASSISTANT_APP_NAME_2 = "miui_voiceassist";

    public static String MI_PAD = "com.miui.voiceassist.mipad";

    public static String LX01_APP_NAME = "LX01 SoundBox";
    public static String S12_APP_NAME = "S12 SoundBox";
    public static String S6_APP_NAME = "S6 SoundBox";

    public static String ZIMI_CLOCK_BLUETOOTH_APP_NAME = "5A4D_AC01";

    public static String XIAOAI_LITE_APP_NAME = "com.xiaomi.xiaoailite";
    public static String XIAOAI_LITE_IOS_APP_NAME = "com.xiaomi.xiaoailiteios";
    public static Boolean isVoiceAssistantApp(String appName) {
        return isOldVoiceAssistantApp(appName) || isNewVoiceAssistantApp(appName);
    }

    public static Boolean isOldVoiceAssistantApp(String appName) {
        return equalsInLowerCase(OLD_VOICE_ASSISTANT_APP_NAME, appName);
    }

    /**
     * MI_PAD counts as the new voice assistant here. PAD_APP_NAME is checked only by isPadApp.
     */
    public static Boolean isNewVoiceAssistantApp(String appName) {
        return equalsInLowerCase(NEW_VOICE_ASSISTANT_APP_NAME, appName)
                || equalsInLowerCase(NEW_VOICE_ASSISTANT_APP_NAME_1, appName)
                || equalsInLowerCase(NEW_VOICE_ASSISTANT_APP_NAME_2, appName)
                || equalsInLowerCase(MI_PAD, appName);
    }

    public static Boolean isLibaiApp(String appName) {
        return equalsInLowerCase(LIBAI_APP_NAME, appName);
    }

    public static Boolean isPadApp(String appName) {
        return equalsInLowerCase(PAD_APP_NAME, appName);
    }

    public static Boolean isZimiClockApp(String appName) {
        return equalsInLowerCase(ZIMI_CLOCK_APP_NAME, appName);
    }

    public static Boolean isLX01SoundboxApp(String appName) {
        return equalsInLowerCase(LX01_APP_NAME, appName);
    }

    public static Boolean isS12SoundboxApp(String appName) {
        return equalsInLowerCase(S12_APP_NAME, appName);
    }
    public static Boolean isS6SoundboxApp(String appName) {
        return equalsInLowerCase(S6_APP_NAME, appName);
    }

    /**
     * The arguments are swapped compared with the other checks. This makes no difference because
     * the comparison is symmetric.
     */
    public static Boolean isXiaoaiLiteApp(String appName) {
        return equalsInLowerCase(appName, XIAOAI_LITE_APP_NAME);
    }

    public static Boolean isXiaoaiLiteIOSApp(String appName) {
        return equalsInLowerCase(appName, XIAOAI_LITE_IOS_APP_NAME);
    }

    /**
     * For example, "mIai" and "MIAI" both lower to "miai" and match. Two nulls both become "null"
     * and also match.
     */
    private static boolean equalsInLowerCase(String str1, String str2) {
        return (str1 + "").toLowerCase().equals((str2 + "").toLowerCase());
    }
}
