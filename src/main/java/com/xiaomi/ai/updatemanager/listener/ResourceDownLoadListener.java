package com.xiaomi.ai.updatemanager.listener;

import com.xiaomi.ai.updatemanager.model.ModelData;

import java.util.List;

/**
 * The answer to a resource look-up on the config server.
 */
public interface ResourceDownLoadListener {
    void onResourceDownLoadFinish(List<ModelData> modelDataList);

    void onResourceDownLoadFail(String reason);
}
