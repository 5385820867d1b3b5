package com.xiaomi.ai.dialog.pol;

import com.google.gson.JsonObject;
import com.xiaomi.ai.dialog.common.DialogState;

/**
 * 实际调用API的调度器接口
 */
public interface ApiCaller {
    /**
     * 执行API调用
     *
     * @param name        API名称
     * @param dialogState 对话状态
     * @param apiResult   执行API后的结果
     * @return API执行后的状态码
     */
    String call(String name, DialogState dialogState, JsonObject apiResult);
}
