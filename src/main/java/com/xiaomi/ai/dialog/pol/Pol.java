package com.xiaomi.ai.dialog.pol;

import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.SystemAction;

import java.util.List;

/**
 * 对话策略入口接口
 */
public interface Pol {
    /**
     * 流式决策接口
     *
     * @param query   当前query
     * @param history 历史对话状态
     * @param nbest   候选意图列表
     * @return 系统行为列表
     */
    List<SystemAction> decide(DialogState query, List<DialogState> history, List<DialogState> nbest);
}
