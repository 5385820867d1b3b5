package com.xiaomi.ai.offline.utils;

/**
 * Maps an environment flag to the hot-word or pattern endpoint. Each environment uses one host for
 * both.
 */
public class EndPoint {
    private static final String PREVIEW_CLOUD_ASR_HOT_WORD = "https://api-preview.speech-service.example/speech/service-manage/v1/asr-hotword-cfg";
    private static final String PREVIEW_CLOUD_ASR_PATTERN = "https://api-preview.speech-service.example/speech/service-manage/v1/asr-pattern-pull";

    private static final String PRODUCTION_CLOUD_ASR_HOT_WORD = "https://api.speech-service.example/speech/service-manage/v1/asr-hotword-cfg";
    private static final String PRODUCTION_CLOUD_ASR_PATTERN = "https://api.speech-service.example/speech/service-manage/v1/asr-pattern-pull";

    // env 0 selects production, any other value selects preview
    public static String getCloudAsrPatternUrl(int env) {
        if (env == 0) {
            return PRODUCTION_CLOUD_ASR_PATTERN;
        } else {
            return PREVIEW_CLOUD_ASR_PATTERN;
        }
    }

    /**
     * Uses the same rule as the pattern URL: only 0 gives production, so any unknown or negative
     * env falls back to preview.
     */
    public static String getCloudHotWordUrl(int env) {
        if (env == 0) {
            return PRODUCTION_CLOUD_ASR_HOT_WORD;
        } else {
            return PREVIEW_CLOUD_ASR_HOT_WORD;
        }
    }
}
