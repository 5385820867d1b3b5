/*
 * Screen size classes, checked by comparing strings to constant names, ignoring case.
 */
package com.xiaomi.ai.domain.alarm.base;

import org.apache.commons.lang3.StringUtils;

/**
 * screen size type
 */
public enum ScreenSize {
    Headless(0),

    Small(1),

    Medium(2),

    Large(3);

    private Integer value;

    ScreenSize(Integer value) {
        this.value = value;
    }

    /**
     * Any non-empty value other than "headless" counts as a screen, including unknown strings.
     */
    public static boolean hasScreen(String screenSize) {
        return StringUtils.isNotEmpty(screenSize) && !screenSize.equalsIgnoreCase(Headless.toString());
    }

    public static boolean isSmall(String screenSize) {
        return Small.toString().equalsIgnoreCase(screenSize);
    }
}
