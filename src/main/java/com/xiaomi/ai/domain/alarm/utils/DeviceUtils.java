package com.xiaomi.ai.domain.alarm.utils;

import com.xiaomi.ai.domain.alarm.base.DataSource;
import com.xiaomi.ai.domain.alarm.base.ScreenSize;
import com.xiaomi.ai.domain.alarm.base.Strategy;

import org.apache.commons.lang.StringUtils;

/**
 * a util class to provider helpful method
 */
public class DeviceUtils {

    /**
     * True only for a TV whose request came through the AIVS client; a null data source gives
     * false.
     */
    public static Boolean isAivsTv(String device, DataSource dataSource) {
        return isTv(device) && DataSource.AIVS_CLIENT.equals(dataSource);
    }

    /**
     * is aivs soundbox
     *
     * @param device     the device type
     * @param dataSource data source
     * @return true if it is aivs soundbox
     */
    public static Boolean isAivsSoundbox(String device, DataSource dataSource) {
        return isSoundbox(device) && DataSource.AIVS_CLIENT.equals(dataSource);
    }

    /**
     * is non-reminder from soundbox: soundbox with the alarm timer strategy
     *
     * @param device   the device type
     * @param strategy the strategy
     * @return true if it is non-reminder from soundbox
     */
    public static Boolean isNoReminderSoundbox(String device, Strategy strategy) {
        // Any soundbox using the alarm timer strategy counts here; the screen size is not checked.
        return isSoundbox(device) &&
                (Strategy.ALARM_TIMER.equals(strategy));
    }

    /**
     * is screen soundbox
     *
     * @param device the device type
     * @return true if it is screen soundbox
     */
    public static Boolean isScreenSoundbox(String device, String screenSize) {
        return isSoundbox(device) && ScreenSize.hasScreen(screenSize);
    }

    /**
     * is non-screen soundbox
     *
     * @param device the device type
     * @return true if it is non-screen soundbox
     */
    public static Boolean isNonScreenSoundbox(String device, String screenSize) {
        return isSoundbox(device) && !ScreenSize.hasScreen(screenSize);
    }

    /**
     * is assistant
     *
     * @param device the device type
     * @return true if it is assistant
     */
    public static Boolean isAssistant(String device) {
        // The match ignores case, and a null device gives false instead of throwing.
        return StringUtils.equalsIgnoreCase("App/Assistant", device);
    }

    /**
     * is soundbox
     *
     * @param device the device type
     * @return true if it is soundbox
     */
    public static Boolean isSoundbox(String device) {
        // Case-insensitive and null-safe, so "device/soundbox" also counts. Every soundbox check
        // above builds on this one.
        return StringUtils.equalsIgnoreCase("Device/SoundBox", device);
    }

    /**
     * is TV
     *
     * @param device the device type
     * @return true if it is TV
     */
    public static Boolean isTv(String device) {
        return StringUtils.equalsIgnoreCase("Device/TV", device);
    }

    /**
     * is wearable
     *
     * @param device device type
     * @return true if it is wearable
     */
    public static Boolean isWearables(String device) {
        return StringUtils.equalsIgnoreCase("Device/Wearables", device);
    }

    /**
     * is phone
     *
     * @param device device type
     * @return true if it is phone
     */
    public static Boolean isPhone(String device) {
        return StringUtils.equalsIgnoreCase("Device/Phone", device);
    }

    /**
     * is PC
     *
     * @param device device type
     * @return true if it is PC
     */
    public static Boolean isPC(String device) {
        return StringUtils.equalsIgnoreCase("Device/PC", device);
    }

}
