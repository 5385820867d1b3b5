package com.xiaomi.ai.local.tts;

/**
 * Outcome of a synthesis request. OK is 0: listeners take code 0 as finished without error.
 */
public enum ResultCode {
    NON(-1, "no result"),
    OK(0, "ok"),
    CANCEL(1, "canceled"),
    FAILURE(2, "synthesis failed"),
    EXCEPTION(3, "synthesis exception"),
    RELEASE(4, "engine released"),
    INIT(5, "engine not initialized"),
    OVER_LIMIT(6, "too many requests");

    private final int code;
    private final String msg;

    ResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
