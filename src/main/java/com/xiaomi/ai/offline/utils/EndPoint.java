/*
 * Builds the hot-word and pattern-pull URLs for the cloud ASR service, choosing production or
 * preview by env and then letting a system property redirect the host.
 */
package com.xiaomi.ai.offline.utils;

public class EndPoint {
    private static final String PREVIEW_CLOUD_ASR_HOT_WORD = "https://api-preview.speech-service.example/speech/service-manage/v1/asr-hotword-cfg";
    private static final String PREVIEW_CLOUD_ASR_PATTERN = "https://api-preview.speech-service.example/speech/service-manage/v1/asr-pattern-pull";

    private static final String PRODUCTION_CLOUD_ASR_HOT_WORD = "https://api.speech-service.example/speech/service-manage/v1/asr-hotword-cfg";
    private static final String PRODUCTION_CLOUD_ASR_PATTERN = "https://api.speech-service.example/speech/service-manage/v1/asr-pattern-pull";

    // env 0 selects production, any other value selects preview
    public static String getCloudAsrPatternUrl(int env) {
        if (env == 0) {
            return onServer(PRODUCTION_CLOUD_ASR_PATTERN);
        } else {
            return onServer(PREVIEW_CLOUD_ASR_PATTERN);
        }
    }

    /**
     * The setting "xaee.speech.server" (e.g. http://127.0.0.1:8080) points both endpoints at a
     * server on this machine; the path stays.
     */
    private static String onServer(String url) {
        String server = System.getProperty("xaee.speech.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Everything from "/speech/" onward is kept, so the setting's scheme, host and port
        // replace the original origin. Each constant contains "/speech/", so indexOf never returns
        // -1 here. A setting that ends in "/" yields a doubled slash.
        return server + url.substring(url.indexOf("/speech/"));
    }

    public static String getCloudHotWordUrl(int env) {
        // Follows the same env rule as getCloudAsrPatternUrl.
        if (env == 0) {
            return onServer(PRODUCTION_CLOUD_ASR_HOT_WORD);
        } else {
            return onServer(PREVIEW_CLOUD_ASR_HOT_WORD);
        }
    }
}
