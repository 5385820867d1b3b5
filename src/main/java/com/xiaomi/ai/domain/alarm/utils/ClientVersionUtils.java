/*
 * Derives client versions from user-agent strings and compares them with feature thresholds.
 * getClientVersion picks a regex by device type. isSoundboxOldCircleVersion reads a channel and a
 * dotted rom version for two soundbox models and compares it with per-channel cut-offs through
 * versionNumberCompare. isAiTaskShortcutClickAndTimer searches an event's JSON items for a
 * shortcut skill with the timer id and timer parameters.
 */
package com.xiaomi.ai.domain.alarm.utils;

import com.xiaomi.ai.domain.alarm.base.ParamPackage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 客户端版本判断工具
 *
 * */
public class ClientVersionUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientVersionUtils.class);

    public static final Long VOICE_ASSISTANT_WITH_NEW_CIRCLE_VERSION = 302000001L;

    public static final Long VOICE_ASSISTANT_WITH_MONTHLY_YEARLY_CIRCLE_VERSION = 305015000L;

    public static final Long VOICE_ASSISTANT_CLIENT_GET_DST_CORRECT_VERSION = 404004000L;

    // 从这个版本开始，将手机侧的语音操控音箱定时器，改为调用音箱侧域意图
    public static final Long VOICE_ASSISTANT_SUGGESTION_MOBILE_CONTROL_TO_SOUNDBOX_CONTROL_VERSION = 304005000L;

    // 从这个版本开始，支持倒计时提醒
    public static final Long VOICE_ASSISTANT_SUPPORT_DURATION_REMINDER_VERSION = 305010000L;

    // 从这个版本开始，支持定时器
    public static final Long VOICE_ASSISTANT_SUPPORT_TIMER_OPERATIONS_VERSION = 305011000L;

    // 从这个版本开始，支持定时提醒
    public static final Long VOICE_ASSISTANT_SUPPORT_REMINDER_OPERATIONS_VERSION = 305012000L;

    /**
     * The isApp checks test clientVersion >= threshold, so a client exactly at a threshold counts
     * as that version or later.
     */
    public static final Long APP_5_0 = 505100000L;

    public static final Long APP_5_0_2 = 505100005L;

    public static final Long APP_5_0_3 = 505115001L;

    public static final Long APP_5_1_7 = 505117001L;

    public static final Long APP_5_2_1 = 505121001L;

    // 匹配 user-agent 中的 build 号，例如 "build/5730 "
    private static final Pattern COMMON_BUILD_VERSION_PATTERN = Pattern.compile("build/(\\d+) ");


    /**
     * Captures the channel and a three-part rom version: "channel/stable rom/1.22.3" gives version
     * stable and versionNumber 1.22.3. User agents are lowercased before matching, so the
     * lowercase channel names match any case.
     */
    private static final Pattern SOUNDBOX_CLIENT_VERSION_PATTERN = Pattern.compile("channel/(?<version>(stable|dev|daily|release|current)) rom/(?<versionNumber>(\\d+\\.\\d+\\.\\d+))");
    /**
     * Anchored with ^, so the dalvik version is found only at the very start of the lowercased
     * user agent.
     */
    private static final Pattern DALVIK_CLIENT_VERSION_PATTERN = Pattern.compile("^dalvik/(?<versionNumber>(\\d+\\.\\d+\\.\\d+))");

    // ai_task_shortcut_click 事件中倒计时技能的 id
    private static final Integer shortcutClickTimerSkillId = 37;

    /**
     * @param userAgent userAgent字段信息
     * @param deviceType 从device header解析的设备类型
     * @return 客户端版本
     * @description 获取用户使用软件版本，音箱取rom版本号，其他非手机类设备取dalvik版本号
     */
    public static String getClientVersion(String userAgent, String deviceType) {
        // A null or empty user agent, or one matching no pattern, gives an empty string rather
        // than null.
        if (StringUtils.isNotEmpty(userAgent)) {
            if (DeviceUtils.isTv(deviceType) || DeviceUtils.isAssistant(deviceType) || DeviceUtils.isPhone(deviceType) || DeviceUtils.isPC(deviceType)) {
                // The pattern needs a space after the digits, so a build number at the very end of
                // the string is not found.
                Matcher commonBuildMatcher = COMMON_BUILD_VERSION_PATTERN.matcher(userAgent.toLowerCase());
                if (commonBuildMatcher.find()) {
                    return commonBuildMatcher.group(1);
                }
            } else if (DeviceUtils.isSoundbox(deviceType)) {
                Matcher soundboxMatcher = SOUNDBOX_CLIENT_VERSION_PATTERN.matcher(userAgent.toLowerCase());
                if (soundboxMatcher.find()) {
                    return soundboxMatcher.group("versionNumber");
                }
            } else {
                // Any other device type, including unknown ones, falls back to the dalvik version.
                Matcher dalvikMatcher = DALVIK_CLIENT_VERSION_PATTERN.matcher(userAgent.toLowerCase());
                if (dalvikMatcher.find()) {
                    return dalvikMatcher.group("versionNumber");
                }
            }
        }
        return "";
    }

    // 判断 ai_task_shortcut_click 事件是否带有倒计时
    public static Boolean isAiTaskShortcutClickAndTimer(String sourceContent, JSONObject ab) {
        // Cheap guards come first. A null event, no items key, or source content without the
        // shortcut-click marker returns false before any JSON is walked.
        if (ab == null) {
            return false;
        }
        if (!ab.has("items")) {
            return false;
        }
        if (!isAiTaskShortcutClick(sourceContent)) {
            return false;
        }
        try {
            JSONArray items = ab.getJSONArray("items");
            if (items == null || items.length() == 0) {
                return false;
            }
            boolean hasTimer = false;
            for (int index = 0; index < items.length(); ++index) {
                JSONObject item = items.getJSONObject(index);
                // Items without header or payload, or whose header is not namespace Shortcut with
                // name Skill, are skipped instead of failing.
                if (!item.has("header") || !item.has("payload")) {
                    continue;
                }
                JSONObject header = item.getJSONObject("header");
                if (!header.has("namespace") || !header.getString("namespace").equals("Shortcut") || !header.has("name") || !header.getString("name").equals("Skill")) {
                    continue;
                }
                JSONObject payload = item.getJSONObject("payload");
                // A missing or non-numeric id throws. The catch then makes the whole call false,
                // even if an earlier item already matched.
                int skillId = payload.getInt("id");
                // For skill 37, params counts as a timer when its text contains [ and it reads as
                // a non-empty array, or when it starts with { and its object text contains "time".
                if (shortcutClickTimerSkillId.intValue() == skillId && payload.has("params")
                        && ((payload.getString("params").contains("[") && payload.getJSONArray("params").length() != 0) || (payload.getString("params").startsWith("{") && payload.getJSONObject("params").toString().contains("time")))) {
                    hasTimer = true;
                }
            }
            return hasTimer;
        } catch (Exception e) {
            LOGGER.error("isAiTaskShortcutClickAndTimer error:" + e);
            return false;
        }
    }

    // 判断音箱是否为旧版环形圈版本
    public static Boolean isSoundboxOldCircleVersion(String userAgent, String deviceName) {
        if (AppNameUtils.isLX01SoundboxApp(deviceName)) {
            Matcher soundboxMatcher = SOUNDBOX_CLIENT_VERSION_PATTERN.matcher(userAgent.toLowerCase());
            try {
                if (soundboxMatcher.find()) {
                    String version = soundboxMatcher.group("version");
                    String versionNumber = soundboxMatcher.group("versionNumber");
                    if ("stable".equals(version)) {
                        // A stable 1.1.9 compares as -1 against 1.2.1, so the box is old. 1.2.1
                        // itself gives 0 and is not old.
                        Long  vCompare = versionNumberCompare(versionNumber, "1.2.1");
                        return vCompare < 0 ? true : false;
                    } else if ("dev".equals(version)) {
                        Long  vCompare = versionNumberCompare(versionNumber, "0.3.0");
                        return vCompare < 0 ? true : false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        } else if (AppNameUtils.isS12SoundboxApp(deviceName)) {
            Matcher soundboxMatcher = SOUNDBOX_CLIENT_VERSION_PATTERN.matcher(userAgent.toLowerCase());
            try {
                if (soundboxMatcher.find()) {
                    String version = soundboxMatcher.group("version");
                    String versionNumber = soundboxMatcher.group("versionNumber");
                    LOGGER.debug("version compare:" + version + " \t" + versionNumber + "\t" + deviceName +"\t");
                    if ("stable".equals(version)) {
                        // S12 cut-offs are 1.22.3 for stable and 1.19.61 for dev.
                        Long vComare = versionNumberCompare(versionNumber, "1.22.3");
                        return vComare < 0 ? true : false;
                    } else if ("dev".equals(version)) {
                        Long  vCompare = versionNumberCompare(versionNumber, "1.19.61");
                        return vCompare < 0 ? true : false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    /**
     * Compares dot-separated parts as numbers from left to right and returns 1, -1 or 0. So 1.10.0
     * against 1.9.0 gives 1, even though as text it would sort lower. It throws when either side
     * is empty, when the part counts differ (1.2 against 1.2.0), or when a part is not an int.
     */
    public static Long versionNumberCompare(String versionA, String versionB) throws Exception {
        if (!StringUtils.isNotEmpty(versionA) || !StringUtils.isNotEmpty(versionB)) {
            throw new Exception("version null :" + versionA + " ," + versionB);
        }
        String[] versionAStr = versionA.split("\\.");
        String[] versionBStr = versionB.split("\\.");
        if (versionAStr.length != versionBStr.length) {
            throw new Exception("version cannot compare:" + versionA + " ," + versionB);
        }
        for (int i = 0; i < versionAStr.length; ++i) {
            long vA = Integer.parseInt(versionAStr[i]);
            long vB = Integer.parseInt(versionBStr[i]);
            if (vA > vB) {
                return 1L;
            } else if (vA < vB) {
                return -1L;
            }
        }
        return 0L;
    }

    private static Boolean isAiTaskShortcutClick(String sourceContent) {
        // String.valueOf turns null into "null", so a null source content yields false instead of
        // throwing.
        return String.valueOf(sourceContent).contains("ai_task_shortcut_click");
    }

    public static boolean isApp5_0(long clientVersion) {
        return clientVersion >= APP_5_0;
    }

    /**
     * Unlike its neighbours, this check reads the version from the ParamPackage.
     */
    public static boolean isApp5_0_2(ParamPackage paramPackage) {
        return paramPackage.clientVersion() >= APP_5_0_2;
    }

    public static boolean isApp5_0_3(long clientVersion) {
        return clientVersion >= APP_5_0_3;
    }

    public static boolean isApp5_1_7(long clientVersion) {
        return clientVersion >= APP_5_1_7;
    }

    public static boolean isApp5_2_1(long clientVersion) {
        return clientVersion >= APP_5_2_1;
    }
}
