// Stand-in for the maker's Android SDK com.xiaomi.ai.android.helper.AsrInfo: what an uploaded
// recording is (request, device, audio format).
package com.xiaomi.ai.android.helper;

public class AsrInfo {
    public String requestId;
    public String deviceId;
    public AsrFormat asrFormat;

    public static class AsrFormat {
        public String codec;
        public int bits;
        public int channel;
        public int rate;
    }
}
