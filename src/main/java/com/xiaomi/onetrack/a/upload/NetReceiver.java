/*
 * Forwards every connectivity broadcast to the uploader's handler as message 10, which rechecks
 * the network and schedules a poll; nothing is sent while the handler is null.
 */
package com.xiaomi.onetrack.a.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetReceiver extends BroadcastReceiver {
    final AdMonitorUploader uploader;

    NetReceiver(AdMonitorUploader adMonitorUploader) {
        this.uploader = adMonitorUploader;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.uploader.handler != null) {
            this.uploader.handler.sendEmptyMessage(10);
        }
    }
}
