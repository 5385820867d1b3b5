package com.xiaomi.ai.dialog.pol;

import com.google.gson.JsonObject;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.SystemAction;

import java.util.List;

/**
 * 对话策略之行为决策器接口
 */
public interface ActDecider {
    /**
     * 内容理解前的行为决策
     *
     * @param dialogState 对话状态
     * @return 系统行为
     */
    List<SystemAction> decide(DialogState dialogState);

    /**
     * API执行后的行为决策
     *
     * @param dialogState 对话状态
     * @param apiName     待执行的API名称
     * @param apiCode     API执行后的状态码
     * @param apiResult   API执行后的结果
     * @return 系统行为
     */
    List<SystemAction> decide(DialogState dialogState, String apiName, String apiCode, JsonObject apiResult);
}
