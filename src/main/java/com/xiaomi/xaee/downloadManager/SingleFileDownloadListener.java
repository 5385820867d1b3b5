/*
 * Handles completion of a single menu-file download. On success it verifies and renames the file,
 * stores its path and version only during a real download, and posts message 3 so the subclass
 * processes the menu. On failure, measuring reports size -1, and any other state ends the flow or
 * goes to the retry path in downLoadFileFailDoWith.
 */
package com.xiaomi.xaee.downloadManager;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.updatemanager.listener.FileDownloadListener;
import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;
import com.xiaomi.ai.updatemanager.model.SingleFileDownloadInfo;

final class SingleFileDownloadListener implements FileDownloadListener {
    private static final String TAG = "AiSmartLog_BaseDownloadManager";

    final SingleFileDownloadInfo downloadInfo;
    final BaseDownloadManager downloadManager;

    SingleFileDownloadListener(BaseDownloadManager baseDownloadManager,
                               SingleFileDownloadInfo fileDownloadInfo) {
        downloadManager = baseDownloadManager;
        downloadInfo = fileDownloadInfo;
    }

    @Override
    public void onDownloadProcess(DownloadResultInfo downloadResultInfo) {
        // Progress of the menu file is not reported.
        SingleFileDownloadInfo fileDownloadInfo = (SingleFileDownloadInfo) downloadResultInfo;
        // do nothing
    }

    @Override
    public void onDownloadComplete(DownloadResultInfo downloadResultInfo) {
        SingleFileDownloadInfo fileDownloadInfo = (SingleFileDownloadInfo) downloadResultInfo;
        SmartLog.i(TAG, "download resource dynamic list file !");
        // Each of the three checks reads the success flag again, because verification and rename
        // each overwrite it.
        if (fileDownloadInfo.getDownloadWhetherSuccess()) {
            downloadManager.modelFileVerification(fileDownloadInfo);
            if (fileDownloadInfo.getDownloadWhetherSuccess()) {
                downloadManager.renameFile(fileDownloadInfo);
            }
            if (fileDownloadInfo.getDownloadWhetherSuccess()) {
                // only after success updated menuFile cache version and storagePath is successfully
                if (downloadManager.mDownLoadState == 1) {
                    // 下载状态才会进行菜单路径和版本缓存更新
                    downloadManager.saveNewModelStoragePath(downloadManager.mMenuFileName,
                            fileDownloadInfo.getSaveFilePath());
                    downloadManager.saveNewModelStorageVersion(downloadManager.mMenuFileName,
                            String.valueOf(fileDownloadInfo.getFileServiceVersion()));
                }
                // A successful download is tracked with an empty reason.
                downloadManager.dealWithDownloadOneTrack(fileDownloadInfo, "");
                downloadManager.downloadManagerHandler.sendEmptyMessage(3);
            } else {
                int downloadResultCode = fileDownloadInfo.getDownloadResultCode();
                // Code 7 reasons are prefixed with "menu", e.g. "menuRenameFail"; other codes are
                // tracked as their number, e.g. "6" for a hash mismatch.
                if (downloadResultCode == 7) {
                    downloadManager.dealWithDownloadOneTrack(fileDownloadInfo,
                            "menu" + fileDownloadInfo.getDownloadFailReason());
                } else {
                    downloadManager.dealWithDownloadOneTrack(fileDownloadInfo,
                            String.valueOf(downloadResultCode));
                }
                // While measuring, a failed menu file only reports size -1 and leaves the state
                // unchanged.
                if (downloadManager.mDownLoadState == 4) {
                    downloadManager.dealWithModelNeedDownloadSizeCallback(true, -1L);
                } else {
                    downloadManager.downLoadFail(true, downloadResultCode);
                }
            }
        } else {
            if (downloadManager.mDownLoadState == 4) {
                downloadManager.dealWithModelNeedDownloadSizeCallback(true, -1L);
                // While measuring there is no retry. The code is read from the info captured at
                // construction, and 0 or 1 is tracked as "1".
                int downloadResultCode = downloadInfo.getDownloadResultCode();
                if (downloadResultCode == 3) {
                    downloadManager.dealWithDownloadOneTrack(fileDownloadInfo, "cancelDownload");
                } else if (downloadResultCode != 0 && downloadResultCode != 1) {
                    downloadManager.dealWithDownloadOneTrack(fileDownloadInfo, "menuDownloadFail");
                } else {
                    downloadManager.dealWithDownloadOneTrack(fileDownloadInfo, String.valueOf(1));
                }
            } else {
                // Outside measuring, the failure goes through the shared retry or fail handling.
                downloadManager.downLoadFileFailDoWith(fileDownloadInfo);
            }
        }
    }
}
