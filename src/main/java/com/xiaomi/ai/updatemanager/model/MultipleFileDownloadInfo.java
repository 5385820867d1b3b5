/*
 * Extends the shared download state with a list of per-file SingleFileDownloadInfo records for a
 * batch download.
 */
package com.xiaomi.ai.updatemanager.model;

import java.util.List;

/**
 * 多文件下载信息
 */
public class MultipleFileDownloadInfo extends DownloadResultInfo {
    private List<SingleFileDownloadInfo> downloadFileInfoList;

    /**
     * Prints only the file list, not the inherited progress, size or result fields.
     */
    @Override
    public String toString() {
        return "MultipleFileDownloadInfo{" +
                "downloadFileInfoList=" + downloadFileInfoList +
                '}';
    }

    public List<SingleFileDownloadInfo> getDownloadFileInfoList() {
        return downloadFileInfoList;
    }

    public void setDownloadFileInfoList(List<SingleFileDownloadInfo> downloadFileInfoList) {
        this.downloadFileInfoList = downloadFileInfoList;
    }
}
