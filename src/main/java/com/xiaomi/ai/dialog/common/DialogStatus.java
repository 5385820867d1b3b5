/*
 * Status of a dialog turn, which fromString parses from the exact constant name.
 */
package com.xiaomi.ai.dialog.common;

public enum DialogStatus {

    PROCESSING,            //处理完成，是一个中间状态，只用作vui app查询对话状态，不对应回复nlg模版
    FINISH,                //处理完成，对应nlg模版
    FOLLOWUP,              //follow task，对应nlg模版
    TOPIC_SWITCH,          //topic切换，对应nlg模版(topic_name.switch_domain)
    SESSION_FINISH,        //会话结束 根据不同返回不同的finish模版
    SKIP_FOLLOWUP,         //不经过follow
    CONTEXT_JUDGE_PAGE_ITEM,            //检测进入vui app当前domain或者context的内容(ScreenContext ShortScreenContext)

    CONTEXT_JUDGE,
    ;

    /**
     * Empty input maps to FINISH, and null throws NullPointerException at isEmpty. Any other
     * unmatched name, including a different case such as "finish", throws
     * IllegalArgumentException, unlike DialogAct.fromString, which falls back to UNKNOWN.
     */
    public static DialogStatus fromString(String st) {
        if(st.isEmpty()) {
            return FINISH;
        }
        for (DialogStatus status : DialogStatus.values()) {
            if (status.name().equals(st)) {
                return status;
            }
        }
        throw new IllegalArgumentException("unknown status: " + st);
    }
}
