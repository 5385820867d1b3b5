/*
 * Mutable static defaults read by the no-argument AudioCacher constructor; frame values are byte
 * counts and the timeout is in milliseconds.
 */
package com.xiaomi.ai.helper.utils;

/**
 * Default feature extraction parameters
 */
public class ConfigUtil {
    public static int frame_size = 512;
    public static int frame_shift = 256;
    public static int frame_count = 500;
    public static int feature_dim = 128;
    public static int start_sid = 1;
    public static int feature_timeout = 10;
}
