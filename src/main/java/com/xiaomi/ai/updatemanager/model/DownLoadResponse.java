/*
 * Holds the reply to a download-configuration request: a numeric code, a message and a list of
 * ModelData entries, each set and read through plain accessors.
 */
package com.xiaomi.ai.updatemanager.model;

import java.util.List;

/**
 * 下载配置文件返回数据类
 */
public class DownLoadResponse {
    private int code;
    private String message;
    /**
     * Stays null until setData is called; getData returns this same list, not a copy.
     */
    private List<ModelData> data;

    @Override
    public String toString() {
        return "downLoadResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public int getCode() {
        return code;
    }

    public List<ModelData> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<ModelData> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
