/*
 * Shared constants for the offline speech module: string keys, the file extensions used to build
 * local file names, integer list-type codes, a loader release interval and capability version
 * bounds.
 */
package com.xiaomi.ai.offline.utils;

public class ConstUtils {
    public static final String KEY_HOT_WORD = "hot_word";
    public static final String KEY_GRAMMAR = "grammar";
    public static final String KEY_NUM_MODE = "num_mode";
    public static final String KEY_STD_MODE = "std_mode";
    public static final String KEY_SPEECH_LOAD = "speech_load_state";
    public static final String KEY_SPEECH_RESIDENT = "speech_resident_state";
    public static final String KEY_MODEL_READY = "model_ready";
    public static final String KEY_SPEECH_CAPABILITY = "speech_capability";

    public static final String FORMAT_TXT = ".txt";
    public static final String FORMAT_PCM = ".pcm";

    public static final int TYPE_APP_LIST = 1;
    public static final int TYPE_CONTACT_LIST = 2;
    public static final int TYPE_SKILL_LIST = 3;
    public static final int TYPE_TOP_CONTACT_LIST = 4;

    /**
     * The product is computed as an int and widened to long, giving 160000.
     */
    public static final long DEFAULT_LOADER_RELEASE_TIME = 160 * 1000;

    /**
     * Together with CAPABILITY_VERSION this gives a capability version range of 0 to 5.
     */
    public static final int MIN_CAPABILITY_VERSION = 0;

    public static final int CAPABILITY_VERSION = 5;
}
