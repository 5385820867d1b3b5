package com.xiaomi.ai.dialog.pol;

import com.xiaomi.ai.dialog.common.DialogState;

/**
 * API决策器接口
 * 根据对话状态决定是否执行API以及执行哪一个API
 */
public interface ApiDecider {
    /**
     * 决定要执行的后台API
     *
     * @param dialogState 对话状态
     * @return API名称
     */
    String decide(DialogState dialogState);
}
