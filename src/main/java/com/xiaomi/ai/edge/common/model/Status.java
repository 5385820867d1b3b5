package com.xiaomi.ai.edge.common.model;

/**
 * The status of an edge reply, as an HTTP-like code (200 is success).
 */
public class Status {
    private int code;

    public Status() {
    }

    public static Status fromCode(int code) {
        Status status = new Status();
        status.setCode(code);
        return status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + '}';
    }
}
