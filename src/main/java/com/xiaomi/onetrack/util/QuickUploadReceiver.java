/*
 * Handles a broadcast that toggles logging and quick upload for this app. It reads the extras and
 * applies them only when the packagename extra equals the app's own package name. If quick upload
 * is on and the host ends with the expected suffix, it then queues an UploadTask for the owning
 * HintManager on TaskExecutor. Any exception is caught and only its message is logged.
 */
package com.xiaomi.onetrack.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.onetrack.app.AppInfoProvider;

final class QuickUploadReceiver extends BroadcastReceiver {
    final HintManager owner;

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String host = intent.getStringExtra("host");
            String packageName = intent.getStringExtra("packagename");
            String projectId = intent.getStringExtra("projectId");
            String username = intent.getStringExtra("user");
            // Missing boolean extras default to false, so a matching broadcast without them turns
            // both flags off.
            boolean logOn = intent.getBooleanExtra("logon", false);
            boolean quickUploadOn = intent.getBooleanExtra("quickuploadon", false);
            String pkg = AppInfoProvider.getPackageName();
            if (!TextUtils.isEmpty(packageName) && !"".equals(packageName) && pkg.equals(packageName)) {
                Logger.logon = logOn;
                Logger.quickUploadOn = quickUploadOn;
                if (quickUploadOn) {
                    // only accept upload hosts within the expected domain
                    if (!TextUtils.isEmpty(host) && host.endsWith(".analytics.example")) {
                        HintManager hintManager = this.owner;
                        TaskExecutor.execute(new UploadTask(hintManager, host, projectId, username));
                    }
                }
            }
        } catch (Exception e) {
            Logger.logMessage("d", e.getMessage());
        }
    }

    QuickUploadReceiver(HintManager hintManager) {
        this.owner = hintManager;
    }
}
