package com.xiaomi.ai.local.interfaces;

import com.xiaomi.ai.local.interfaces.download.DownloadCallBack;

/**
 * Stand-in for the host's download service of the maker's local-skill SDK (host SPI): the host
 * downloads skill configs and reports updates to the registered callback.
 */
public interface DownloadService {
    void register(String name, DownloadCallBack callBack);

    /**
     * The local path of the downloaded config for name, or empty when there is none.
     */
    String getConfigPath(String name);
}
