package com.xiaomi.offline.asrlib;

/**
 * Receives the recognizer's partial and final results, each with the dialog id of its session.
 */
public interface AsrResultListener {
    void onAsrResult(ResultInfo resultInfo, String dialogId);

    void onAsrError(int errCode, String errMsg);
}
