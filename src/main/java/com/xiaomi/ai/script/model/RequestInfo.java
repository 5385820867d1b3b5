/*
 * Request description holding a request id, skill name, key, vendor and a string-to-string
 * parameter map. It can be filled all at once through the five-argument constructor, or built
 * empty and filled by chained setters, each returning this, e.g. new
 * RequestInfo().setRequestId(id).setSkillName(name). The map reference is stored as given, so
 * later changes to the caller's map show through getParam.
 */
package com.xiaomi.ai.script.model;

import java.util.Map;

public class RequestInfo {

    // 请求id
    private String requestId;

    // skill名称
    private String skillName;

    private String key;

    private String vendor;

    private Map<String, String> param;

    public RequestInfo() {
    }

    @Override
    public String toString() {
        // Every field is included; the map prints through its own toString, and unset fields
        // appear as null.
        return "ReqeustInfo{" +
                "requestId='" + requestId + '\'' +
                ", skillName='" + skillName + '\'' +
                ", key='" + key + '\'' +
                ", vendor='" + vendor + '\'' +
                ", param=" + param +
                '}';
    }

    public RequestInfo(String requestId, String skillName,
            String key, String vendor, Map<String, String> param) {
        this.requestId = requestId;
        this.skillName = skillName;
        this.key = key;
        this.vendor = vendor;
        this.param = param;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSkillName() {
        return skillName;
    }

    public String getVendor() {
        return vendor;
    }

    public RequestInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public RequestInfo setParam(Map<String, String> param) {
        this.param = param;
        return this;
    }

    public RequestInfo setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public RequestInfo setSkillName(String skillName) {
        this.skillName = skillName;
        return this;
    }

    public RequestInfo setVendor(String vendor) {
        this.vendor = vendor;
        return this;
    }
}
