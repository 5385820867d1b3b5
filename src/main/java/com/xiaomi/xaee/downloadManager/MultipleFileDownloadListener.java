/*
 * Receives batch download events from FileDownloadHelper for one MultipleFileDownloadInfo.
 * Progress changes go to the manager's progress hook, a successful batch goes to verification, and
 * a failed one goes to the manager's retry-or-fail handling.
 */
package com.xiaomi.xaee.downloadManager;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.updatemanager.listener.FileDownloadListener;
import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;
import com.xiaomi.ai.updatemanager.model.MultipleFileDownloadInfo;

final class MultipleFileDownloadListener implements FileDownloadListener {
    private static final String TAG = "AiSmartLog_BaseDownloadManager";

    final MultipleFileDownloadInfo multipleFileDownloadInfo;
    final BaseDownloadManager downloadManager;

    MultipleFileDownloadListener(BaseDownloadManager baseDownloadManager,
                                 MultipleFileDownloadInfo fileDownloadInfo) {
        downloadManager = baseDownloadManager;
        multipleFileDownloadInfo = fileDownloadInfo;
    }

    @Override
    public void onDownloadProcess(DownloadResultInfo downloadResultInfo) {
        MultipleFileDownloadInfo fileDownloadInfo = (MultipleFileDownloadInfo) downloadResultInfo;
        int progress = fileDownloadInfo.getDownloadProgress();
        // Reports only changes, so repeated callbacks with the same percentage reach the subclass
        // once.
        if (downloadManager.mProgress != progress) {
            downloadManager.mProgress = progress;
            SmartLog.i(TAG, "onDownloadProcess : " + progress);
            downloadManager.dealWithDownloadProgress(progress);
        }
    }

    @Override
    public void onDownloadComplete(DownloadResultInfo downloadResultInfo) {
        MultipleFileDownloadInfo fileDownloadInfo = (MultipleFileDownloadInfo) downloadResultInfo;
        // Verification receives the child list from the held info, along with the retry count, so
        // the subclass can tell a retried batch apart.
        if (fileDownloadInfo.getDownloadWhetherSuccess()) {
            downloadManager.afterDownLoadFileVerification(
                    multipleFileDownloadInfo.getDownloadFileInfoList(),
                    true, fileDownloadInfo.getRetryCount());
        } else {
            downloadManager.downLoadFileFailDoWith(fileDownloadInfo);
        }
    }
}
