/*
 * Turns each engine AivsError into an error log line and then hands the same code and message to
 * the connection listener, if one was set.
 */
package com.xiaomi.ai.online;

import com.xiaomi.ai.android.capability.ErrorCapability;
import com.xiaomi.ai.error.AivsError;
import com.xiaomi.ai.offline.log.SLogger;

public class ErrorCapabilityImpl extends ErrorCapability {
    private final OnlineEngine.OnlineConnectionResultListener mListener;

    public ErrorCapabilityImpl(OnlineEngine.OnlineConnectionResultListener listener) {
        this.mListener = listener;
    }

    /**
     * 当引擎出现错误时回调
     *
     * @param aivsError 错误对象
     */
    @Override
    public void onError(AivsError aivsError) {
        // The log line has the form code:message and is written even when there is no listener.
        SLogger.e("ErrorCapabilityImpl", aivsError.getErrorCode() + ":"
                + aivsError.getErrorMessage());
        if (mListener != null) {
            mListener.onError(aivsError.getErrorCode(), aivsError.getErrorMessage());
        }
    }
}
