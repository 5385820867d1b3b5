/*
 * Extracts an Android version, a channel version and a device-info list from a user-agent string.
 * The three public getters are synchronized on the class and share one static AgentCache that
 * remembers only the last user agent seen. A call with a different string recomputes all three
 * values at once, and a repeated string returns the stored ones. Null is treated as the empty
 * string, so both hit the same cache entry.
 */
package com.xiaomi.ai.edge.util;

import com.xiaomi.ai.edge.common.util.EdgeStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EdgeUserAgentUtils {

    /**
     * This is a single-entry cache whose fields are touched only under the class lock held by the
     * public getters.
     */
    private static AgentCache agentCache = new AgentCache();

    private static final Pattern ANDROID_OS_PATTERN = Pattern.compile("OS/((Android)?[0-9.]+)");
    private static final Pattern MIUI_VERSION_PATTERN = Pattern.compile("Channel/MIUI([^ ]+)");
    private static final Pattern DEVICE_PATTERN = Pattern.compile("Device/([a-zA-Z0-9]+)");

    private EdgeUserAgentUtils() {
        throw new IllegalStateException("Utility class");
    }

    private static void cacheAgent(String userAgent, AgentCache agentCache) {
        if (userAgent == null) {
            userAgent = "";
        }
        // All three values are refreshed together so they describe the same user agent.
        if (!userAgent.equals(agentCache.lastUserAgent)) {
            agentCache.androidVersion = getAndroidVersionImpl(userAgent);
            agentCache.miuiVersion = getMiuiVersionImpl(userAgent);
            agentCache.deviceInfoList = getDeviceInfoImpl(userAgent);
            agentCache.lastUserAgent = userAgent;
        }
    }

    public static synchronized String getAndroidVersion(String userAgent) {
        cacheAgent(userAgent, EdgeUserAgentUtils.agentCache);
        return EdgeUserAgentUtils.agentCache.androidVersion;
    }

    private static String getAndroidVersionImpl(String userAgent) {
        return getOS(userAgent);
    }

    private static String getChannel(String userAgent) {
        String channel = "";
        if (userAgent != null) {
            Matcher matcher = MIUI_VERSION_PATTERN.matcher(userAgent);
            if (matcher.find()) {
                channel = matcher.group(1);
            }
            // This strips leading letters and a trailing run of letters, dots or hyphens; for
            // example, a captured "V12.5.1-dev" becomes "12.5.1". With no match, the empty string
            // passes through unchanged.
            String regex = "^[A-Za-z]+|[[A-Za-z].-]+$";
            channel = channel.replaceAll(regex, "");
        }
        return channel;
    }

    private static String getDevice(String userAgent) {
        String device = "";
        if (userAgent != null) {
            Matcher matcher = DEVICE_PATTERN.matcher(userAgent);
            if (matcher.find()) {
                device = matcher.group(1);
            }
        }
        return device;
    }

    public static synchronized List<String> getDeviceInfo(String userAgent) {
        cacheAgent(userAgent, EdgeUserAgentUtils.agentCache);
        // The cached list instance itself is returned, so the same list comes back until the user
        // agent changes.
        return EdgeUserAgentUtils.agentCache.deviceInfoList;
    }

    private static List<String> getDeviceInfoImpl(String userAgent) {
        List<String> deviceInfo = new ArrayList<>();
        String model = getModel(userAgent);
        // Model comes first, then device; empty values are skipped, so the list holds zero to two
        // entries.
        if (!EdgeStringUtils.isEmpty(model)) {
            deviceInfo.add(model);
        }
        String device = getDevice(userAgent);
        if (!EdgeStringUtils.isEmpty(device)) {
            deviceInfo.add(device);
        }
        return deviceInfo;
    }

    public static synchronized String getMiuiVersion(String userAgent) {
        cacheAgent(userAgent, EdgeUserAgentUtils.agentCache);
        return EdgeUserAgentUtils.agentCache.miuiVersion;
    }

    private static String getMiuiVersionImpl(String userAgent) {
        return getChannel(userAgent);
    }

    private static String getModel(String userAgent) {
        String model = "";
        if (userAgent != null) {
            // The model is everything before the first semicolon, or the whole string when there
            // is none.
            model = userAgent.split(";")[0];
        }
        return model;
    }

    private static String getOS(String userAgent) {
        String osVersion = "";
        if (userAgent != null) {
            Matcher matcher = ANDROID_OS_PATTERN.matcher(userAgent);
            if (matcher.find()) {
                osVersion = matcher.group(1);
                // This strips leading letters and a trailing run of letters or dots, then appends
                // ".0" to a bare major version. For example, "OS/Android10" captures "Android10",
                // becomes "10" and returns "10.0", while "8.1.0" is returned unchanged.
                String regex = "^[A-Za-z]+|[[A-Za-z].]+$";
                osVersion = osVersion.replaceAll(regex, "");
                String[] tmp = osVersion.split("\\.");
                if (tmp.length < 2) {
                    osVersion = tmp[0] + ".0";
                }
            }
        }
        return osVersion;
    }

    private static class AgentCache {
        /**
         * These defaults equal what an empty user agent computes, so a first call with null or ""
         * skips parsing and still gets consistent results.
         */
        String lastUserAgent = "";
        String androidVersion = "";
        String miuiVersion = "";
        List<String> deviceInfoList = Collections.emptyList();
    }
}
