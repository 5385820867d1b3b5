/*
 * Tracks one trigger of the function control flow. The creation time is captured in the
 * constructor, callers set the way, network and update flag, and reasons build up until
 * getOneTrackParams copies everything into a new map.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;

public class EntityFunctionControlTrigger implements EntityClassInterface {
    private String downloadWay="";
    private String downloadNetwork="";
    private long timeStamp=0;
    private String whetherNeedUpdate="";
    private String reason="";

    public EntityFunctionControlTrigger() {
        // The timestamp is taken once here, so it marks when the object was created, not when the
        // map is read.
        this.timeStamp = System.currentTimeMillis();
    }

    @Override
    public HashMap<String, Object> getOneTrackParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("xaee_download_way", downloadWay);
        map.put("xaee_download_network", downloadNetwork);
        map.put("xaee_time_stamp", timeStamp);
        map.put("xaee_whether_need_update", whetherNeedUpdate);
        map.put("xaee_reason", reason);
        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_function_control_trigger";
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.25707";
    }

    public void setDownloadNetwork(String downloadNetwork) {
        this.downloadNetwork = downloadNetwork;
    }

    public void setDownloadWay(String downloadWay) {
        this.downloadWay = downloadWay;
    }

    /**
     * Appends with a trailing semicolon, so calls with "x" and then "y" yield "x;y;".
     */
    public void setReason(String reason) {
        this.reason = this.reason+reason+";";
    }


    public void setWhetherNeedUpdate(String whetherNeedUpdate) {
        this.whetherNeedUpdate = whetherNeedUpdate;
    }

}
