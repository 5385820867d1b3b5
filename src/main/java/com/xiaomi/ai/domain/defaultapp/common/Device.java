/*
 * Resolves client app names to device constants, groups devices (car, TV, phone or pad) and
 * derives a device-type string. The getDeviceType variants, isMiPhoneOrPad and isOtherPhoneDevice
 * read the per-thread original name, so call fromAppName or parseAppNameWithNone on the same
 * thread first. On a thread that never set it, the value is the empty string. parseAppNameList,
 * isTV and the category overload of isCheZaiDevice need no such state.
 */
package com.xiaomi.ai.domain.defaultapp.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps client app names to devices. appNameOriginal is kept per thread on the shared enum
 * constant, so it holds the name last passed to fromAppName or parseAppNameWithNone on this thread.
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
    // 智能电视
    TVH1("xiaomi.tv.mitv5h1"),
    TVPROH1("xiaomi.tv.mitv5proh1"),
    TVMITV("mitv");

    private String appName;
    /**
     * Per-thread because the enum constant is shared by every request. The empty initial value
     * makes getDeviceType return "" for a listed device that was never resolved on this thread.
     */
    private final ThreadLocal<String> appNameOriginal = ThreadLocal.withInitial(() -> "");

    public static final String automobileCategory = "Device/Automotive";

    private Device(String appName) {
        this.appName = appName;
    }

    /**
     * Exact, case-sensitive match against each appName. An unmatched name, including null, still
     * records the raw name on PHONE, so later phone checks can inspect it. Example: "qin2_x"
     * yields PHONE with original "qin2_x".
     */
    public static Device fromAppName(String appName) {
        Device[] values = Device.values();
        for (Device device : values) {
            if (device.appName.equals(appName)) {
                device.setAppNameOriginal(appName);
                return device;
            }
        }

        PHONE.setAppNameOriginal(appName);
        return PHONE;
    }

    /**
     * For listed devices, returns the raw name recorded on this thread: after
     * fromAppName("xiaomi.tv.mitv5h1"), getDeviceType(TVH1) gives "xiaomi.tv.mitv5h1". PHONE, PAD,
     * NONE and XIAOAI_LITE give "universal". A null argument throws NullPointerException.
     */
    public static String getDeviceType(Device deviceType) {
        if (deviceType.equals(EP30) || deviceType.equals(M01)
                || deviceType.equals(WM_ASE) || deviceType.equals(MIDR_RV_MIRROR_M5)
                || deviceType.equals(MARS) || deviceType.equals(XMWT06) || deviceType.equals(XUNBRAIN)
                || deviceType.equals(MOUSE1) || deviceType.equals(LX04)
                || deviceType.equals(X08A) || deviceType.equals(X08B) || deviceType.equals(X08C)
                || deviceType.equals(Bike) || deviceType.equals(WM_AUTO)
                || deviceType.equals(XIAOAI_LITE_IOS) || deviceType.equals(TVH1) || deviceType.equals(TVMITV) || deviceType.equals(TVPROH1)) {
            return deviceType.getAppNameOriginal();
        } else {
            return "universal";
        }
    }

    /**
     * Accepts exactly the same device set as getDeviceType, so both return the same result for
     * every input.
     */
    public static String getDeviceTypeUpdate(Device deviceType) {
        if (deviceType.equals(EP30) || deviceType.equals(M01)
                || deviceType.equals(WM_ASE) || deviceType.equals(MIDR_RV_MIRROR_M5)
                || deviceType.equals(MARS) || deviceType.equals(XMWT06) || deviceType.equals(XUNBRAIN)
                || deviceType.equals(MOUSE1) || deviceType.equals(LX04)
                || deviceType.equals(X08A) || deviceType.equals(X08B) || deviceType.equals(X08C)
                || deviceType.equals(Bike) || deviceType.equals(WM_AUTO)
                || deviceType.equals(XIAOAI_LITE_IOS) || deviceType.equals(TVH1) || deviceType.equals(TVMITV) || deviceType.equals(TVPROH1)) {
            return deviceType.getAppNameOriginal();
        } else {
            return "universal";
        }
    }

    /**
     * Narrower set than getDeviceType: MARS, XMWT06, XUNBRAIN, LX04 and X08A to X08C give
     * "universal" here.
     */
    public static String getDeviceTypeBase(Device deviceType) {
        if (deviceType.equals(EP30) || deviceType.equals(M01)
                || deviceType.equals(WM_ASE) || deviceType.equals(MIDR_RV_MIRROR_M5)
                || deviceType.equals(MOUSE1)
                || deviceType.equals(Bike) || deviceType.equals(WM_AUTO)
                || deviceType.equals(XIAOAI_LITE_IOS) || deviceType.equals(TVH1) || deviceType.equals(TVMITV) || deviceType.equals(TVPROH1)) {
            return deviceType.getAppNameOriginal();
        } else {
            return "universal";
        }
    }

    @Deprecated
    public static boolean isCheZaiDevice(Device deviceType) {

        if (deviceType == null) {
            return false;
        }

        boolean isAutoDevice = false;
        if (deviceType == Device.M01 || deviceType == Device.MIDR_RV_MIRROR_M5 || deviceType == Device.WM_ASE || deviceType == Device.EP30 || deviceType == Device.WM_AUTO) {
            isAutoDevice = true;
        }

        return (isAutoDevice);
    }

    /**
     * True only for PHONE or PAD whose recorded name is empty or contains one of the listed
     * markers, ignoring case. fromAppName("MIAI") gives PHONE with "miai" and returns true. The
     * fallback PHONE from "qin2_x" returns false.
     */
    public static boolean isMiPhoneOrPad(Device deviceType) {

        if (deviceType == null) {
            return false;
        }

        boolean isEmpty = false;

        String originName = deviceType.appNameOriginal.get();
        String lowerName = originName == null ? "" : originName.toLowerCase();

        if (lowerName.isEmpty() || lowerName.contains("miai") || lowerName.contains("miui_voiceassist") || lowerName.contains("voice assistant") || lowerName.contains("pad_miui_voiceassist")) {
            isEmpty = true;
        }

        return ((deviceType == Device.PHONE || deviceType == Device.PAD) && isEmpty);

    }

    /**
     * Case-insensitive comparison with automobileCategory. Null returns false.
     */
    public static boolean isCheZaiDevice(String deviceCategory) {
        if (deviceCategory == null) {
            return false;
        }
        return deviceCategory.equalsIgnoreCase(automobileCategory);
    }

    /**
     * True only for PHONE whose recorded name contains "qin2" in any case. It is reached when
     * fromAppName fell back to PHONE, since the "MIAI" name has no such substring.
     */
    public static boolean isOtherPhoneDevice(Device deviceType) {

        if (deviceType == null) {
            return false;
        }
        boolean hasQin2 = false;

        String originName = deviceType.appNameOriginal.get();
        if (originName != null && originName.toLowerCase().contains("qin2")) {
            hasQin2 = true;
        }

        return ((deviceType == Device.PHONE) && hasQin2);

    }

    public static boolean isTV(Device device){
        if (device == null) {
            return false;
        }

        return (device.equals(Device.TVH1) || device.equals(Device.TVPROH1) || device.equals(Device.TVMITV));
    }
    /**
     * Splits on ';' and keeps exact matches in input order. Unknown names are dropped and repeated
     * names are kept, so "mitv;x;mitv" gives [TVMITV, TVMITV]. An empty string gives an empty
     * list. No original name is recorded, and nameList must be non-null.
     */
    public static List<Device> parseAppNameList(String nameList) {
        List<Device> deviceList = new ArrayList<>();
        String[] nameArr = nameList.split(";");

        for (String appName : nameArr) {
            Device[] values = Device.values();
            for (Device device : values) {
                if (device.appName.equals(appName)) {
                    deviceList.add(device);
                }
            }

        }
        return deviceList;
    }

    /**
     * Same lookup as fromAppName, but an unmatched name falls back to NONE instead of PHONE. The
     * raw name is recorded on whichever constant is returned.
     */
    public static Device parseAppNameWithNone(String appName) {
        Device[] values = Device.values();
        for (Device device : values) {
            if (device.appName.equals(appName)) {
                device.setAppNameOriginal(appName);
                return device;
            }
        }

        NONE.setAppNameOriginal(appName);
        return NONE;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppNameOriginal() {
        return appNameOriginal.get();
    }

    public void setAppNameOriginal(String appNameOriginal) {
        this.appNameOriginal.set(appNameOriginal);
    }
}
