/*
 * Tracks the state of one download: progress, expected and received byte counts, a result code,
 * success and finish flags, a failure reason and a retry count. Counters and flags sit in atomic
 * wrappers, so each single read or write is atomic, while the failure reason is a plain String
 * field. Subclasses add per-file or multi-file details, and listeners receive instances through
 * their callbacks. resetDownloadResultInfo returns the per-attempt fields to their start values
 * before another attempt.
 */
package com.xiaomi.ai.updatemanager.model;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载结果信息
 */
public class DownloadResultInfo {
    /**
     * 下载失败原因：下载中止
     */
    public static final int FAIL_CONNECT_ABORT = 0;

    /**
     * 下载失败原因：无网络
     */
    public static final int FAIL_NO_NETWORK = 1;

    /**
     * 下载失败原因：存储空间满
     */
    public static final int FAIL_STORAGE_FULL = 2;

    /**
     * 下载失败原因：文件被占用
     * Not 3, which is a cancel, nor 5 to 9, which the client hears for other failures.
     */
    public static final int FAIL_FILE_BUSY = 10;

    /**
     * 下载失败原因：取消下载
     */
    public static final int FAIL_CANCEL = 3;

    /**
     * 下载失败原因：其他
     */
    public static final int FAIL_OTHER = 4;

    // 下载进度
    private final AtomicInteger downloadProgress = new AtomicInteger();

    // 预期下载的文件大小
    private final AtomicLong expectedFileSize = new AtomicLong();

    // 已经下载了的大小
    private final AtomicLong downLoadFileSize = new AtomicLong();

    // 下载结果
    private final AtomicInteger downloadResultCode = new AtomicInteger(-1);

    // 是否成功下载
    private final AtomicBoolean downloadWhetherSuccess = new AtomicBoolean();

    // 下载失败原因
    private String downloadFailReason = "";

    // 下载完成
    private final AtomicBoolean downloadFinish = new AtomicBoolean();

    // 重试次数
    private final AtomicInteger retryCount = new AtomicInteger();

    /**
     * Clears only the per-attempt state; expectedFileSize and retryCount are left as they are, so
     * a retry keeps its target size and its running count of attempts.
     */
    public void resetDownloadResultInfo() {
        this.downloadProgress.set(0);
        this.downLoadFileSize.set(0);
        this.downloadResultCode.set(-1);
        this.downloadWhetherSuccess.set(false);
        this.downloadFailReason = "";
        this.downloadFinish.set(false);
    }

    @Override
    public String toString() {
        // Appends each atomic field directly, relying on the atomic types' toString to print the
        // current value.
        return "DownloadResultInfo{" +
                "downloadProgress=" + downloadProgress +
                ", expectedFileSize=" + expectedFileSize +
                ", downLoadFileSize=" + downLoadFileSize +
                ", downloadResultCode=" + downloadResultCode +
                ", downloadWhetherSuccess=" + downloadWhetherSuccess +
                ", downloadFailReason='" + downloadFailReason + '\'' +
                ", downloadFinish=" + downloadFinish +
                ", retryCount=" + retryCount +
                '}';
    }

    /**
     * Adds one to the retry count; reset never clears it, so only setRetryCount can bring it back
     * to zero.
     */
    public void addRetryCount() {
        this.retryCount.incrementAndGet();
    }

    public long getDownLoadFileSize() {
        return this.downLoadFileSize.get();
    }

    /**
     * Returns an empty string, not null, until a reason is set or after a reset, unless a caller
     * stored null.
     */
    public String getDownloadFailReason() {
        return this.downloadFailReason;
    }

    public int getDownloadProgress() {
        return this.downloadProgress.get();
    }

    public int getDownloadResultCode() {
        return this.downloadResultCode.get();
    }

    public boolean getDownloadWhetherSuccess() {
        return this.downloadWhetherSuccess.get();
    }

    public long getExpectedFileSize() {
        return this.expectedFileSize.get();
    }

    public int getRetryCount() {
        return this.retryCount.get();
    }

    public boolean isDownloadFinish() {
        return this.downloadFinish.get();
    }

    // 在已下载大小上累加
    public void setDownLoadFileSize(long downLoadFileSize) {
        // Despite the setter name this adds to the stored total, so passing 4096 and then 1024
        // leaves 5120; a negative value lowers it, and only reset returns it to 0.
        this.downLoadFileSize.addAndGet(downLoadFileSize);
    }

    public void setDownloadFailReason(String downloadFailReason) {
        this.downloadFailReason = downloadFailReason;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish.set(downloadFinish);
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress.set(downloadProgress);
    }

    /**
     * The code starts at -1, and resetDownloadResultInfo restores -1.
     */
    public void setDownloadResultCode(int downloadResultCode) {
        this.downloadResultCode.set(downloadResultCode);
    }

    public void setDownloadWhetherSuccess(boolean downloadWhetherSuccess) {
        this.downloadWhetherSuccess.set(downloadWhetherSuccess);
    }

    public void setExpectedFileSize(long expectedFileSize) {
        this.expectedFileSize.set(expectedFileSize);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount.set(retryCount);
    }
}
