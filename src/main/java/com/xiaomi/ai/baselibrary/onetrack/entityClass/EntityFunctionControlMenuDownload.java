/*
 * Builds the tracking event for one menu download. Callers fill the fields through setters, each
 * of which overwrites the previous value, and getOneTrackParams copies all of them into a new map.
 * Fields that are never set keep their defaults, an empty string or a retry count of zero.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;

public class EntityFunctionControlMenuDownload implements EntityClassInterface {

        private String downloadWay="";
        private String downloadNetwork="";
        /**
         * Unlike the other menu and model download events in this package, this event also carries
         * the menu content, under a key of its own.
         */
        private String functionControlMenuContent="";
        private String functionDownloadMenuVersion="";
        private String menuDownloadResult="";
        private int downloadRetryCount=0;
        private String menuDownloadFailReason="";

    @Override
    public HashMap<String, Object> getOneTrackParams() {
        // A fresh map per call means changes a caller makes to the returned map never reach this
        // object's fields.
        HashMap<String, Object> map = new HashMap<>();
        map.put("xaee_download_way", this.downloadWay);
        map.put("xaee_download_network", this.downloadNetwork);
        map.put("xaee_function_control_menu_content", this.functionControlMenuContent);
        map.put("xaee_function_download_menu_version", this.functionDownloadMenuVersion);
        // The menu result and the fail reason go out under the keys with model in their names, the
        // same keys EntityModelDownload uses for its own result and fail reason.
        map.put("xaee_model_download_result", this.menuDownloadResult);
        map.put("xaee_download_retry_count", this.downloadRetryCount);
        map.put("xaee_model_download_fail_reason", this.menuDownloadFailReason);
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_function_control_menu_download";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.25708";
    }

    public void setDownloadNetwork(String downloadNetwork) {
        this.downloadNetwork = downloadNetwork;
    }
    /**
     * Overwrites the count, and the int is autoboxed to an Integer when the map is built.
     */
    public void setDownloadRetryCount(int downloadRetryCount) {
        this.downloadRetryCount = downloadRetryCount;
    }

    public void setDownloadWay(String downloadWay) {
        this.downloadWay = downloadWay;
    }

    public void setFunctionControlMenuContent(String functionControlMenuContent) {
        this.functionControlMenuContent = functionControlMenuContent;
    }

    public void setFunctionDownloadMenuVersion(String functionDownloadMenuVersion) {
        this.functionDownloadMenuVersion = functionDownloadMenuVersion;
    }

    public void setMenuDownloadFailReason(String menuDownloadFailReason) {
        this.menuDownloadFailReason = menuDownloadFailReason;
    }

    public void setMenuDownloadResult(String menuDownloadResult) {

        this.menuDownloadResult = menuDownloadResult;
    }
}
