/*
 * Decides whether a failed download may be retried by comparing the current network with the one
 * recorded at the last retry. It is run on a worker by downLoadFileFailDoWith.
 */
package com.xiaomi.xaee.downloadManager;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.updatemanager.util.CommonUtils;

import java.util.concurrent.Callable;

final class NetworkSwitchCallable implements Callable<Boolean> {
    private static final String TAG = "AiSmartLog_BaseDownloadManager";

    private final BaseDownloadManager manager;

    NetworkSwitchCallable(BaseDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public Boolean call() {
        CommonUtils.NetworkType currentNetworkType = manager.getNetworkType();
        SmartLog.i(TAG, "current network type : " + currentNetworkType);
        SmartLog.i(TAG, "local network type : " + manager.mLastNetworkType);

        boolean isNetworkTypeAdaptable = true;
        // Only a change onto mobile data blocks a retry. Example: last WIFI and now DATA gives
        // false; last DATA and still DATA, or a switch to WIFI, gives true.
        if (currentNetworkType != manager.mLastNetworkType && currentNetworkType == CommonUtils.NetworkType.DATA) {
            isNetworkTypeAdaptable = false;
        }
        SmartLog.i(TAG, "network type reach standard : " + isNetworkTypeAdaptable);
        return isNetworkTypeAdaptable;
    }
}
