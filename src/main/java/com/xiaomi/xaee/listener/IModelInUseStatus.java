package com.xiaomi.xaee.listener;

/**
 * 模型状态变化的回调
 */
public interface IModelInUseStatus {
    /**
     * onModelLoad 模型加载的回调
     *
     * @param feature 加载的模型功能
     */
    void onModelLoad(String feature);
}
