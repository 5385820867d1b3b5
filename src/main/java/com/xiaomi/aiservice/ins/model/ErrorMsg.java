/*
 * Error codes paired with a user-facing message, for reporting invalid parameters, skill loading
 * failures and empty serialized instruction results.
 */
package com.xiaomi.aiservice.ins.model;

public enum ErrorMsg {

    ParamError(401, "param 不符合json格式"),
    SkillLoadError(402, "skill加载失败，请校验配置是否正确"),
    InsToJsonError(403, "指令结果序列后为空，请联系管理员");

    /**
     * Fields are public and non-final, so callers can read them directly and could also reassign
     * them.
     */
    public int code;
    public String msg;

    ErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

}
