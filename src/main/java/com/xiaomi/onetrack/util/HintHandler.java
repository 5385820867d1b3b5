/*
 * Runs hint display on the given looper: message code 100 passes the bundle's "hint" string to
 * HintManager.showHint with the owning manager.
 */
package com.xiaomi.onetrack.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class HintHandler extends Handler {
    final HintManager owner;

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 100) {
            HintManager.showHint(owner, msg.getData().getString("hint"));
        }
    }

    HintHandler(HintManager hintManager, Looper looper) {
        super(looper);
        this.owner = hintManager;
    }
}
