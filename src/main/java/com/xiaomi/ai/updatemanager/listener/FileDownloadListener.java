/*
 * Callback contract through which a download reports its progress and its final result, both
 * carried by a DownloadResultInfo subtype.
 */
package com.xiaomi.ai.updatemanager.listener;

import com.xiaomi.ai.updatemanager.model.DownloadResultInfo;

public interface FileDownloadListener<T extends DownloadResultInfo> {

    /**
     * 下载结果回调
     */
    void onDownloadComplete(T downloadResultInfo);

    /**
     * 下载进度回调
     */
    void onDownloadProcess(T downloadResultInfo);
}
