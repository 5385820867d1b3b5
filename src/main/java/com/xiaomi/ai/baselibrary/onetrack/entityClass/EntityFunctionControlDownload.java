/*
 * Collects the details of one download as a tracking event through setters, and getOneTrackParams
 * copies all seven fields into a new map. Every field has a default, so a field that is never set
 * is reported as an empty string or as a retry count of zero. The function version setter adds to
 * its value, while every other setter overwrites.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;

public class EntityFunctionControlDownload implements EntityClassInterface {

        private String downloadWay="";
        private String downloadNetwork="";
        private String functionDownloadMenuVersion="";
        private String functionDownloadVersion="";
        private String downloadResult="";
        private int downloadRetryCount=0;
        private String downloadFailReason="";

    @Override
    public HashMap<String, Object> getOneTrackParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xaee_download_way", this.downloadWay);
        map.put("xaee_download_network", this.downloadNetwork);
        map.put("xaee_function_download_menu_version", this.functionDownloadMenuVersion);
        map.put("xaee_function_download_version", this.functionDownloadVersion);
        // The result and the fail reason are sent under keys with model in their names, not
        // function.
        map.put("xaee_model_download_result", downloadResult);
        map.put("xaee_download_retry_count", downloadRetryCount);
        map.put("xaee_model_download_fail_reason", this.downloadFailReason);
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_function_control_download";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.25709";
    }

    public void setDownloadFailReason(String downloadFailReason) {
        this.downloadFailReason = downloadFailReason;
    }


    public void setDownloadNetwork(String downloadNetwork) {
        this.downloadNetwork = downloadNetwork;
    }

    public void setDownloadResult(String downloadResult) {
        this.downloadResult = downloadResult;
    }

    public void setDownloadRetryCount(int downloadRetryCount) {
        this.downloadRetryCount = downloadRetryCount;
    }

    public void setDownloadWay(String downloadWay) {
        this.downloadWay = downloadWay;
    }

    public void setFunctionDownloadMenuVersion(String functionDownloadMenuVersion) {
        this.functionDownloadMenuVersion = functionDownloadMenuVersion;
    }

    /**
     * Appends each call's value in braces with a trailing comma instead of replacing it: starting
     * from empty, calls with "1" and then "2" give "{1},{2},".
     */
    public void setFunctionDownloadVersion(String functionDownloadVersion) {

        this.functionDownloadVersion = this.functionDownloadVersion+"{"+functionDownloadVersion+"},";
    }

}
