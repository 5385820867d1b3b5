/*
 * Carries the outcome of one authentication request as a tracking event. The three values are
 * fixed at construction, and getOneTrackParams copies them into a new map under fixed keys, next
 * to the event name and tip string.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;
import java.util.Map;

public class EntityAuthenticationResult implements EntityClassInterface {
    private boolean interfaceResult;
    private String modelDownloadWay;
    private String downloadModelName;

    public EntityAuthenticationResult(String modelDownloadWay, boolean interfaceResult, String downloadModelName) {
        this.modelDownloadWay = modelDownloadWay;
        this.interfaceResult = interfaceResult;
        this.downloadModelName = downloadModelName;
    }

    @Override
    public Map<String, Object> getOneTrackParams() {
        // A new map is built on each call, and the boolean is autoboxed, so the result is carried
        // as a Boolean value.
        Map<String, Object> map = new HashMap<>();
        map.put("xaee_download_way", modelDownloadWay); // 请求模型的下载方式
        map.put("xaee_interface_result", interfaceResult); //鉴权结果，能否下载模型
        map.put("xaee_download_model_name",downloadModelName); // 需要下载的模型名称
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_authentication_result";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.24610";
    }
}
