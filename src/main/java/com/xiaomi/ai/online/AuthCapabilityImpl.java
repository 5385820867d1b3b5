/*
 * Forwards the engine's token requests to an OnlineEngineListener and logs only an MD5 digest of
 * each returned token, never the token itself; with no listener it returns null.
 */
package com.xiaomi.ai.online;

import com.xiaomi.ai.android.capability.AuthCapability;
import com.xiaomi.ai.offline.SpeechEngine;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.utils.DigestUtils;

public class AuthCapabilityImpl extends AuthCapability {
    private static final String TAG = "AuthCapabilityImpl";
    private final SpeechEngine.OnlineEngineListener mOnlineEngineListener;

    public AuthCapabilityImpl(SpeechEngine.OnlineEngineListener onlineEngineListener) {
        this.mOnlineEngineListener = onlineEngineListener;
    }

    @Override
    public String onGetToken(int authType, boolean forceRefresh) {
        SLogger.i(TAG, "onGetToken: authType=" + authType + ", forceRefresh=" + forceRefresh);
        if (mOnlineEngineListener != null) {
            // The listener's token is returned unchanged, and no check is made for null or an
            // empty value.
            String token = mOnlineEngineListener.onGetToken(authType, forceRefresh);
            SLogger.i(TAG, "onGetToken: token sign=" + DigestUtils.getMD5(token));
            return token;
        }
        return null;
    }
}
