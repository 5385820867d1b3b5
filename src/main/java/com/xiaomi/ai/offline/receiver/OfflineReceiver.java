/*
 * Handles the wake-up broadcast by recording where the query came from and preloading the speech
 * engine so it is ready for the coming query. It ignores intents with any other action.
 */
package com.xiaomi.ai.offline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.log.SLogger;

public class OfflineReceiver extends BroadcastReceiver {
    private static final String TAG = "OfflineReceiver";
    private static final String ACTION_WAKEUP = "com.xiaomi.xaee.event.wakeup";
    private static final String KEY_START_FROM = "origin";


    @Override
    public void onReceive(Context context, Intent intent) {
        SLogger.i(TAG, "onReceive");
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Only a non-empty origin replaces the stored one, so a broadcast without the extra keeps
        // the previous origin.
        if (ACTION_WAKEUP.equals(action)) {
            String origin = intent.getStringExtra(KEY_START_FROM);
            SpeechController speechController = SpeechController.getInstance();
            SLogger.d(TAG, "onReceive: origin=" + origin);
            //小爱拿到值不为空才去更新
            if (!TextUtils.isEmpty(origin)) {
                speechController.setQueryOrigin(origin);
            }
            // Uses the application context, since the receiver's own context is only meant to last
            // for onReceive.
            speechController.getEngineLoader().preload(context.getApplicationContext());
        }
    }
}
