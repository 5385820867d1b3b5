/*
 * Extracts the version that follows "XAEE/" in a user-agent string and treats its presence as
 * support for local skills.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class UAUtils {

    private static Pattern xaeePattern = Pattern.compile("XAEE/([\\d\\.]+)");

    /**
     * For "app XAEE/2.10.1 os" the group is "2.10.1"; with no match the result is "". ua must not
     * be null, because matcher rejects null input.
     */
    public static String parseXAEE(String ua) {
        String version = "";
        Matcher matcher = xaeePattern.matcher(ua);
        if (matcher.find()) {
            version = matcher.group(1);
        }
        return version;
    }

    public static boolean supportLocalSkill(String ua) {
        if (StringUtils.isNotEmpty(parseXAEE(ua))) {
            return true;
        }
        return false;
    }

}
