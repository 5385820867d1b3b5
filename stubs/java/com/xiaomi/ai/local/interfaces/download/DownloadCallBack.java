package com.xiaomi.ai.local.interfaces.download;

/**
 * Stand-in for the download callback of the maker's local-skill SDK (host SPI).
 */
public interface DownloadCallBack {
    void onSuccess(ConfigInfo configInfo);

    void onFailed(int errorCode, String errorMsg);

    void onProgress(long percent, long total);
}
