/*
 * Assembles the tracking event for one menu download. Setters overwrite each field, and
 * getOneTrackParams reads all six fields into a new map, with empty strings and zero retries for
 * anything never set.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;

public class EntityMenuDownload implements EntityClassInterface {

    private String menuDownloadWay="";
    private String menuDownloadNetwork="";
    private String menuDownloadMenuVersion="";
    private String menuDownloadResult="";
    private int downloadRetryCount=0;
    private String menuDownloadFailReason="";


    @Override
    public HashMap<String, Object> getOneTrackParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xaee_download_way", this.menuDownloadWay);
        map.put("xaee_download_network", this.menuDownloadNetwork);
        // The menu version goes out under the same key that EntityModelDownload uses for its menu
        // version.
        map.put("xaee_model_download_menu_version", this.menuDownloadMenuVersion);
        map.put("xaee_model_download_result", this.menuDownloadResult);
        // The int retry count is autoboxed, so it appears in the map as an Integer.
        map.put("xaee_download_retry_count", this.downloadRetryCount);
        map.put("xaee_model_download_fail_reason", this.menuDownloadFailReason);

        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_menu_download";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.24090";
    }

    public void setDownloadRetryCount(int downloadRetryCount) {
        this.downloadRetryCount = downloadRetryCount;
    }

    public void setMenuDownloadFailReason(String menuDownloadFailReason) {
        this.menuDownloadFailReason = menuDownloadFailReason;
    }
    /**
     * Converts a numeric code to its decimal text, so passing 3 stores "3". Both overloads write
     * the same field, and the later call wins.
     */
    public void setMenuDownloadFailReason(int menuDownloadFailReason) {
        this.menuDownloadFailReason = String.valueOf(menuDownloadFailReason);
    }
    public void setMenuDownloadMenuVersion(String menuDownloadMenuVersion) {
        this.menuDownloadMenuVersion = menuDownloadMenuVersion;
    }

    public void setMenuDownloadNetwork(String menuDownloadNetwork) {
        this.menuDownloadNetwork = menuDownloadNetwork;
    }

    public void setMenuDownloadResult(String menuDownloadResult) {

        this.menuDownloadResult = menuDownloadResult;
    }

    public void setMenuDownloadWay(String menuDownloadWay) {
        this.menuDownloadWay = menuDownloadWay;
    }
}
