/*
 * Resolves client app names to Device constants and answers device-class questions about them.
 * fromAppName and parseAppNameWithNone match names exactly and case-sensitively and store the raw
 * name on the chosen constant; fromAppName falls back to PHONE, parseAppNameWithNone to NONE. The
 * getDeviceType methods, isOtherPhoneDevice and isMiPhoneOrPad read that stored name back, so
 * their results depend on the last lookup made on the calling thread.
 */
package com.xiaomi.ai.domain.phoneCall.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a client app name to a device. appNameOriginal is kept per thread on the shared enum
 * constant, so a lookup overwrites it only for readers on the same thread.
 */
public enum Device {
    NONE("NONE"),
    PHONE("MIAI"),
    PAD("pad_miui_voiceassist"),
    XIAOAI_LITE("com.xiaomi.xiaoailite"),
    XIAOAI_LITE_IOS("com.xiaomi.xiaoailiteios"),
    M01("M01"),
    MIDR_RV_MIRROR_M5("midr.rv_mirror.m5"),
    WM_ASE("WM_ASE2.0"),
    WM_AUTO("com.wm.autocontrol"),
    MARS("xiaomi.watch.mars"),
    XMWT06("xmwt06"),
    XUNBRAIN("com.xxun.watch.xunbrain.x3"),
    EP30("EP30"),
    MOUSE1("mouse_1"),
    X08A("xiaomi.wifispeaker.x08a"),
    X08B("xiaomi.wifispeaker.x08b"),
    X08C("xiaomi.wifispeaker.x08c"),
    LX04("xiaomi.wifispeaker.lx04"),
    Bike("midr.e_bike.ev0008"),
    TVH1("xiaomi.tv.mitv5h1"),
    TVPROH1("xiaomi.tv.mitv5proh1"),
    TVMITV("mitv"),
    ;

    /**
     * Category string that isCheZaiDevice(String) compares against, ignoring case.
     */
    public static final String automobileCategory = "Device/Automotive";
    private String appName;
    /**
     * Starts as "" on every thread, which isMiPhoneOrPad treats like a missing name.
     */
    private final ThreadLocal<String> appNameOriginal = ThreadLocal.withInitial(() -> "");

    Device(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppNameOriginal() {
        return this.appNameOriginal.get();
    }

    public void setAppNameOriginal(String originalName) {
        this.appNameOriginal.set(originalName);
    }

    /**
     * Example: "mitv" returns TVMITV with raw name "mitv"; an unlisted "some.app" returns PHONE
     * with raw name "some.app", so unknown clients are treated as phones.
     */
    public static Device fromAppName(String appName) {
        for (Device device : Device.values()) {
            if (device.appName.equals(appName)) {
                device.setAppNameOriginal(appName);
                return device;
            }
        }
        PHONE.setAppNameOriginal(appName);
        return PHONE;
    }

    /**
     * Same exact matching as fromAppName, but an unlisted name returns NONE, letting callers tell
     * unknown clients apart.
     */
    public static Device parseAppNameWithNone(String appName) {
        for (Device device : Device.values()) {
            if (device.appName.equals(appName)) {
                device.setAppNameOriginal(appName);
                return device;
            }
        }
        NONE.setAppNameOriginal(appName);
        return NONE;
    }

    /**
     * Splits on semicolons and keeps, in order, the constant for each piece that matches an app
     * name exactly; unmatched pieces are dropped and repeats kept, so "mitv;foo;M01;mitv" gives
     * [TVMITV, M01, TVMITV]. No raw name is stored, and since app names are distinct each piece
     * adds at most one entry.
     */
    public static List<Device> parseAppNameList(String devicesStr) {
        List<Device> result = new ArrayList();
        String[] devices = devicesStr.split(";");
        for (String device : devices) {
            for (Device de : Device.values()) {
                if (de.appName.equals(device)) {
                    result.add(de);
                }
            }
        }
        return result;
    }

    /**
     * Listed devices return their stored raw name and all others, such as PHONE or PAD, return
     * "universal". A listed constant never looked up on this thread holds "".
     */
    public static String getDeviceTypeUpdate(Device deviceType) {
        if (deviceType.equals(M01) || deviceType.equals(EP30) ||
            deviceType.equals(MIDR_RV_MIRROR_M5) || deviceType.equals(WM_ASE) ||
            deviceType.equals(LX04) || deviceType.equals(WM_AUTO) ||
            deviceType.equals(MARS) || deviceType.equals(XMWT06) ||
            deviceType.equals(XUNBRAIN) || deviceType.equals(MOUSE1) ||
            deviceType.equals(X08A) || deviceType.equals(X08B) || deviceType.equals(X08C) ||
            deviceType.equals(Bike) || deviceType.equals(XIAOAI_LITE_IOS) ||
            deviceType.equals(TVH1) || deviceType.equals(TVMITV) || deviceType.equals(TVPROH1)) {
            return deviceType.getAppNameOriginal();
        }
        return "universal";
    }

    /**
     * Checks the same eighteen constants as getDeviceTypeUpdate and likewise returns the raw name
     * or "universal".
     */
    public static String getDeviceType(Device deviceType) {
        if (deviceType.equals(M01) || deviceType.equals(EP30) || deviceType.equals(MIDR_RV_MIRROR_M5) ||
            deviceType.equals(WM_ASE) || deviceType.equals(MARS) || deviceType.equals(XMWT06) ||
            deviceType.equals(XUNBRAIN) || deviceType.equals(MOUSE1) ||
            deviceType.equals(X08A) || deviceType.equals(X08B) || deviceType.equals(X08C) ||
            deviceType.equals(LX04) || deviceType.equals(Bike) || deviceType.equals(WM_AUTO) ||
            deviceType.equals(XIAOAI_LITE_IOS) || deviceType.equals(TVH1) || deviceType.equals(TVMITV) || deviceType.equals(TVPROH1)) {
            return deviceType.getAppNameOriginal();
        }
        return "universal";
    }

    /**
     * Narrower list of eleven: MARS, XMWT06, XUNBRAIN, LX04 and the three X08 speakers return
     * "universal" here though getDeviceType returns their raw name.
     */
    public static String getDeviceTypeBase(Device deviceType) {
        if (deviceType.equals(M01) || deviceType.equals(EP30) || deviceType.equals(MIDR_RV_MIRROR_M5) || deviceType.equals(WM_ASE)
            || deviceType.equals(MOUSE1) || deviceType.equals(Bike) || deviceType.equals(WM_AUTO) || deviceType.equals(XIAOAI_LITE_IOS)
            || deviceType.equals(TVH1) || deviceType.equals(TVMITV) || deviceType.equals(TVPROH1)) {
            return deviceType.getAppNameOriginal();
        }
        return "universal";
    }

    /**
     * Tests five fixed constants; the String overload decides by category instead.
     */
    @Deprecated
    public static boolean isCheZaiDevice(Device device) {
        if (device == null) {
            return false;
        }
        return device == M01 || device == MIDR_RV_MIRROR_M5 || device == WM_ASE || device == EP30 || device == WM_AUTO;
    }

    public static boolean isCheZaiDevice(String category) {
        if (category == null) {
            return false;
        }
        return category.equalsIgnoreCase(automobileCategory);
    }

    /**
     * True only for PHONE whose raw name on this thread contains "qin2" in any case; because
     * fromAppName maps unlisted names to PHONE, a name such as "Qin2X" reaches here as PHONE.
     */
    public static boolean isOtherPhoneDevice(Device device) {
        if (device == null) {
            return false;
        }
        String originAppName = device.appNameOriginal.get();
        boolean isQin2 = originAppName != null && originAppName.toLowerCase().contains("qin2");
        return device == PHONE && isQin2;
    }

    /**
     * A null or empty raw name counts as a match, so PHONE or PAD never looked up on this thread
     * passes. Otherwise the lower-cased name must contain one of the listed markers: "MIAI"
     * passes, while an unlisted "other.app" mapped to PHONE fails.
     */
    public static boolean isMiPhoneOrPad(Device device) {
        if (device == null) {
            return false;
        }
        String originAppName = device.appNameOriginal.get();
        boolean isMiAIV;
        if (originAppName != null && !(originAppName = originAppName.toLowerCase()).isEmpty()) {
            isMiAIV = originAppName.contains("miai") || originAppName.contains("miui_voiceassist")
                || originAppName.contains("voice assistant") || originAppName.contains("pad_miui_voiceassist");
        } else {
            isMiAIV = true;
        }
        return (device == PHONE || device == PAD) && isMiAIV;
    }

    public static boolean isTV(Device device) {
        if (device == null) {
            return false;
        }
        return device.equals(TVH1) || device.equals(TVPROH1) || device.equals(TVMITV);
    }
}
