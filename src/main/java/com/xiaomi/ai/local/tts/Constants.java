/*
 * Groups the integer result codes for engine initialisation, where 0 means success and failures
 * run from 101 to 108.
 */
package com.xiaomi.ai.local.tts;

public class Constants {

    /**
     * Although this inner class is not static, its fields are compile-time constants, so they can
     * be read as Constants.INIT_ERR_CODE.NAME.
     */
    public class INIT_ERR_CODE {
        /* Success */
        public static final int NO_ERR = 0;
        public static final int CANNOT_ACCESS_BASE_DIR = 101;
        public static final int CANNOT_ACCESS_ENGINE_CONF_FILE = 102;
        public static final int CANNOT_ACCESS_FILE = 103;
        public static final int LOAD_ENGINE_CONF_ERR = 104;
        public static final int LOAD_DATA_ERR = 105;
        public static final int TTS_ENGINE_INIT_ERR = 106;
        public static final int TTS_ENGINE_INIT_AGAIN = 107;
        public static final int TTS_ENGINE_NOT_INIT = 108;
    }

}
