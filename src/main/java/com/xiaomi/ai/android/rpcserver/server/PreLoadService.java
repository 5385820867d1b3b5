/*
 * Warms up the offline speech engine: each started intent is handled on the IntentService worker
 * thread, which builds a default SpeechConfig and asks the SpeechController singleton to preload
 * with the application context.
 */
package com.xiaomi.ai.android.rpcserver.server;

import android.app.IntentService;
import android.content.Intent;

import com.xiaomi.ai.android.rpcserver.log.RLogger;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.core.SpeechController;

public class PreLoadService extends IntentService {

    private static final String TAG = "PreLoadService";

    public PreLoadService(){
        super("PreLoad");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RLogger.i(TAG, "onHandleIntent");
        SpeechConfig config = new SpeechConfig();
        SpeechController.getInstance().preloadOffline(getApplicationContext(), config);
    }
}
