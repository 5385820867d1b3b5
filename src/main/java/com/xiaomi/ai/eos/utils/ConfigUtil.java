/*
 * Mutable static defaults: token limit, frame sizes in samples, feature window shape, first chunk
 * id, and timeout in milliseconds.
 */
package com.xiaomi.ai.eos.utils;

public class ConfigUtil {
    public static int max_seq_length = 32;
    public static int frame_size = 512;
    public static int frame_shift = 256;
    public static int frame_count = 600;
    public static int feature_dim = 128;
    public static int start_sid = 1;
    public static int feature_timeout = 10;
}
