/*
 * Pairs a numeric id and an action string with a VersionInfo payload. toString embeds the
 * VersionInfo's own toString under the label "params".
 */
package com.xiaomi.aiservice.ins.model;

public class ZkParam {
    private long id;
    private String action;
    private VersionInfo param;

    public ZkParam(long id, String action, VersionInfo param) {
        this.id = id;
        this.action = action;
        this.param = param;
    }

    @Override
    public String toString() {
        return "ZkParam{" +
                "id=" + id +
                ", action='" + action + '\'' +
                ", params=" + param +
                '}';
    }

    public String getAction() {
        return action;
    }

    public long getId() {
        return id;
    }

    public VersionInfo getParam() {
        return param;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParam(VersionInfo param) {
        this.param = param;
    }
}
