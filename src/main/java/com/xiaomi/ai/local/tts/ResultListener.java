package com.xiaomi.ai.local.tts;

/**
 * Receives the PCM of a request, then its result code (0 when it finished without error).
 */
public interface ResultListener {
    void onData(byte[] data, boolean last);

    void onError(int code, String msg);
}
