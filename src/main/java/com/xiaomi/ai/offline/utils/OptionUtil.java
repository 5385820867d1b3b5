package com.xiaomi.ai.offline.utils;

import com.xiaomi.common.Optional;

public class OptionUtil {
    /**
     * A null Optional is treated the same as an empty one, and both return defaultValue.
     */
    public static <T> T getOrDefault(Optional<T> option, T defaultValue) {
        if (option == null) {
            return defaultValue;
        } else {
            return option.isPresent() ? option.get() : defaultValue;
        }
    }

    private OptionUtil() {
    }
}
