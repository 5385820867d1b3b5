/*
 * Measures and describes one model download as a tracking event. The constructor stamps the start
 * time, callers fill in the way, network, versions, retry count and failure details through
 * setters, and setEndDownloadTime stamps the finish. getOneTrackParams then copies every field
 * into a new map and computes the elapsed time at that moment, so a read taken before the end
 * stamp gives a running figure.
 */
package com.xiaomi.ai.baselibrary.onetrack.entityClass;

import com.xiaomi.ai.baselibrary.onetrack.EntityClassInterface;

import java.util.HashMap;
import java.util.Map;

public class EntityModelDownload implements EntityClassInterface {

    private String modelDownloadWay="";
    private String modelDownloadNetwork="";
    private String modelDownloadMenuVersion="";
    private String modelDownloadASRVersion="";
    private String modelDownloadTTSVersion="";
    private String modelDownloadNLPVersion="";
    private String modelDownloadRejectVersion="";
    /**
     * Defaults to the text "true", so an event whose result is never set reports "true" rather
     * than an empty string.
     */
    private String modelDownloadResult="true";
    private int downloadRetryCount=0;
    private String modelDownloadFailReason="";
    /**
     * Both times are milliseconds from System.currentTimeMillis, and an end of 0 means the finish
     * has not been stamped yet.
     */
    private long startDownloadTime=0;
    private long endDownloadTime=0;


    public EntityModelDownload()
    {
        startDownloadTime=System.currentTimeMillis();
    }

    @Override
    public Map<String, Object> getOneTrackParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("xaee_download_way", this.modelDownloadWay);
        map.put("xaee_download_network", this.modelDownloadNetwork);
        map.put("xaee_model_download_menu_version", this.modelDownloadMenuVersion);
        map.put("xaee_model_download_ASR_version", this.modelDownloadASRVersion);
        map.put("xaee_model_download_TTS_version", this.modelDownloadTTSVersion);
        map.put("xaee_model_download_NLP_version", this.modelDownloadNLPVersion);
        map.put("xaee_model_download_reject_version", this.modelDownloadRejectVersion);
        // The elapsed time is computed on each call rather than stored, so two reads before
        // setEndDownloadTime return different values.
        map.put("xaee_model_download_elapsed_time", this.getModelDownloadElapsedTime());
        map.put("xaee_model_download_result", this.modelDownloadResult);
        map.put("xaee_download_retry_count", this.downloadRetryCount);
        map.put("xaee_model_download_fail_reason", this.modelDownloadFailReason);

        return map;
    }

    @Override
    public String getEventName() {
        return "xaee_model_download";
    }

    public void setModelDownloadFailReason(String modelDownloadFailReason) {
        this.modelDownloadFailReason = modelDownloadFailReason;
    }
    /**
     * Stores the numeric code as decimal text, so 7 becomes "7". This overload and the String
     * overload share one field, and the later call wins.
     */
    public void setModelDownloadFailReason(int modelDownloadFailReason) {
        this.modelDownloadFailReason = String.valueOf(modelDownloadFailReason);
    }

    public long getModelDownloadElapsedTime() {
        // An unfinished download is measured up to now
        long end = endDownloadTime==0 ? System.currentTimeMillis() : endDownloadTime;
        // Example: a download started at 1000 and read at 4000 with no end stamp gives 3000. After
        // setEndDownloadTime at 5000, every later read gives 4000.
        return end-startDownloadTime;
    }

    @Override
    public String getOneTrackTip() {
        return "938.0.0.0.24089";
    }

    public void setDownloadRetryCount(int downloadRetryCount) {
        this.downloadRetryCount = downloadRetryCount;
    }

    /**
     * Calling this again moves the end stamp to the newer time.
     */
    public void setEndDownloadTime() {
        endDownloadTime=System.currentTimeMillis();
    }

    public void setModelDownloadASRVersion(String modelDownloadASRVersion) {
        this.modelDownloadASRVersion = modelDownloadASRVersion;
    }

    public void setModelDownloadMenuVersion(String modelDownloadMenuVersion) {
        this.modelDownloadMenuVersion = modelDownloadMenuVersion;
    }

    public void setModelDownloadNLPVersion(String modelDownloadNLPVersion) {
        this.modelDownloadNLPVersion = modelDownloadNLPVersion;
    }

    public void setModelDownloadNetwork(String modelDownloadNetwork) {
        this.modelDownloadNetwork = modelDownloadNetwork;
    }

    public void setModelDownloadRejectVersion(String modelDownloadRejectVersion) {
        this.modelDownloadRejectVersion = modelDownloadRejectVersion;
    }

    public void setModelDownloadResult(String modelDownloadResult) {

        this.modelDownloadResult = modelDownloadResult;
    }

    public void setModelDownloadTTSVersion(String modelDownloadTTSVersion) {
        this.modelDownloadTTSVersion = modelDownloadTTSVersion;
    }

    public void setModelDownloadWay(String modelDownloadWay) {
        this.modelDownloadWay = modelDownloadWay;
    }

    /**
     * Replaces the start stamp taken by the constructor, so the elapsed time counts from the given
     * value instead.
     */
    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }
}
