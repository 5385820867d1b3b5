/*
 * Serves the speech engine's four resource lookups by asking the client under mTag through
 * TransportService.getResource and returning the reply's resource string. The four methods differ
 * only in the type code put in the request (1 to 4) and in their log label. Each returns null when
 * no reply bundle comes back.
 */
package com.xiaomi.ai.android.rpcserver.speech;

import android.os.BaseBundle;
import android.os.Bundle;

import com.xiaomi.ai.android.rpcserver.log.RLogger;
import com.xiaomi.ai.android.rpcserver.server.TransportService;
import com.xiaomi.ai.offline.SpeechEngine;

public class RPCSpeechResourceListener extends SpeechEngine.SpeechResourceListener {
    private static final String TAG = "RPCSpeechResourceListener";

    /**
     * Routing key shared with the engine and the other listeners created for the same client in
     * SpeechManager.onRegister.
     */
    private String mTag;

    public RPCSpeechResourceListener(String tag) {
        mTag = tag;
    }

    /**
     * Type 1 selects this lookup. The same request, null check and extraction repeat below with
     * types 2, 3 and 4.
     */
    @Override
    public String onGetAppList() {
        Bundle request = new Bundle();
        request.putInt("type", 1);
        BaseBundle bundle = TransportService.getResource(mTag, request);
        if(bundle == null) {
            RLogger.i(TAG, "onGetAppList: bundle is null");
            return null;
        }
        // A reply without the resource key also yields null, so callers see the same result as
        // when no reply arrives at all.
        String data = bundle.getString("resource");
        RLogger.d(TAG, "onGetAppList: " + data);
        return data;
    }

    /**
     * Type 2 request, otherwise identical to onGetAppList.
     */
    @Override
    public String onGetContactList() {
        Bundle request = new Bundle();
        request.putInt("type", 2);
        BaseBundle bundle = TransportService.getResource(mTag, request);
        if(bundle == null) {
            RLogger.i(TAG, "onGetContactList: bundle is null");
            return null;
        }
        String data = bundle.getString("resource");
        RLogger.d(TAG, "onGetContactList: " + data);
        return data;
    }

    /**
     * Type 3 request, otherwise identical to onGetAppList.
     */
    @Override
    public String onGetSkillList() {
        Bundle request = new Bundle();
        request.putInt("type", 3);
        BaseBundle bundle = TransportService.getResource(mTag, request);
        if(bundle == null) {
            RLogger.i(TAG, "onGetSkillList: bundle is null");
            return null;
        }
        String data = bundle.getString("resource");
        RLogger.d(TAG, "onGetSkillList: " + data);
        return data;
    }

    /**
     * Type 4 request, otherwise identical to onGetAppList.
     */
    @Override
    public String onGetTopContactList() {
        Bundle request = new Bundle();
        request.putInt("type", 4);
        BaseBundle bundle = TransportService.getResource(mTag, request);
        if(bundle == null) {
            RLogger.i(TAG, "onGetTopContactList: bundle is null");
            return null;
        }
        String data = bundle.getString("resource");
        RLogger.d(TAG, "onGetTopContactList: " + data);
        return data;
    }
}
