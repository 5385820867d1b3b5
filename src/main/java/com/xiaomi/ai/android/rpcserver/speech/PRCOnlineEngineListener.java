/*
 * Answers the speech engine's token requests by asking the client registered under mTag for a
 * token through TransportService, then returns the string from the reply.
 */
package com.xiaomi.ai.android.rpcserver.speech;

import android.os.BaseBundle;
import android.os.Bundle;

import com.xiaomi.ai.android.rpcserver.log.RLogger;
import com.xiaomi.ai.android.rpcserver.server.TransportService;
import com.xiaomi.ai.offline.SpeechEngine;

public class PRCOnlineEngineListener extends SpeechEngine.OnlineEngineListener {

    private static final String TAG = "PRCOnlineEngineListener";

    /**
     * Routing key for the client connection. SpeechManager passes the same tag it uses to store
     * the engine.
     */
    private String mTag;

    public PRCOnlineEngineListener(String tag) {
        mTag = tag;
    }

    /**
     * The type and refresh flag pass through unchanged under the keys type and forceRefresh. A
     * missing reply bundle, or a reply without a token key, both yield null.
     */
    @Override
    public String onGetToken(int tokenType, boolean isToken2Refresh) {
        Bundle request = new Bundle();
        request.putInt("type", tokenType);
        request.putBoolean("forceRefresh", isToken2Refresh);
        BaseBundle bundle = TransportService.getToken(mTag, request);
        if (bundle == null) {
            RLogger.e(TAG, "onGetToken: bundle is null");
            return null;
        }
        String token = bundle.getString("token");
        RLogger.i(TAG, "onGetToken: hasToken=" + (token != null));
        return token;
    }
}
