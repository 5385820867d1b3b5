/*
 * Collects tracking data for one request into three keyed maps (request, response, other) plus
 * several lists, and assembles them into one nested map for reporting. set and get route each key
 * by membership in two fixed key lists: keys in the request list go to the request map, keys in
 * the response list go to the response map, and every other key goes to the other map.
 * getTrackContent builds the report lazily under the object lock, turning the collected lists into
 * strings and caching each section in a concurrent map, so each section is built only on its first
 * call. getDebugTrackContent and toString both go through getTrackContent.
 */
package com.xiaomi.ai.offline.track;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.offline.capability.TrackUtil;
import com.xiaomi.ai.offline.log.SLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrackDataWrapper {
    private static final String TAG = "TrackDataWrapper";

    /**
     * 存入 request_infos 的键
     */
    private static final List<String> requestKeyList = Arrays.asList(
            "app_id_aivs",
            "context_offline",
            "transaction_id",
            "request_id",
            "duplex",
            "network",
            "request_type",
            "device_id",
            "engine_id",
            "isInternal",
            "miai_ver",
            "app_version",
            "engine_model",
            "origin",
            "nlp_supported_event",
            "weak_net_reason",
            "network_v2",
            "model_version",
            "request_state_type"
    );

    /**
     * 存入 response_infos 的键
     */
    private static final List<String> responseKeyList = Arrays.asList(
            "asr_final",
            "instructions",
            "dialog_status",
            "reject",
            "intent_relation",
            "template_toast_text",
            "synthesizer_speak_text",
            "detect_weak_net",
            "nlp_type",
            "nlp_debug_info",
            "eos_infos",
            "reject_infos",
            "pre_reject_result",
            "post_reject_result",
            "dialog_state",
            "status",
            "failed_reason",
            "asr_type",
            "reject_type",
            "online_reject_result",
            "reject_result",
            "is_vad2",
            "error_info",
            "speechrecognizer_cancel",
            "reject_source",
            "reject_debug_info",
            "cur_state",
            "timer_pcm",
            "duplex_last_rid",
            "asr_partial_type",
            "asr.stop.mode",
            "asr.stop.result",
            "offline.asr.final",
            "online.asr.final",
            "final.nlp.channel",
            "final.tts.type",
            "final.tts.vendor",
            "final.tts.speaker"
    );

    /**
     * Final report keyed by section name. Each section is put once and then reused, so later data
     * shows up only through sections that hold the live maps rather than strings.
     */
    private final Map<String, Object> mTrackMap = new ConcurrentHashMap<>();

    /**
     * Instruction strings in arrival order, rendered as one list string into the response
     * instructions entry.
     */
    private final List<String> mInstructionsList = new ArrayList<>();
    /**
     * Eos and reject entries are appended whole and printed with Map.toString, not JSON, into the
     * response section.
     */
    private final List<Map<String, Object>> mEosInfos = new ArrayList<>();
    private final List<Map<String, Object>> mRejectInfos = new ArrayList<>();
    /**
     * Distinct weak-network reasons in first-seen order.
     */
    private final List<String> mWeakNetReasons = new ArrayList<>();

    private final Map<String, Object> mRequestInfosMap;
    private final Map<String, Object> mResponseInfosMap;
    private final Map<String, Object> mOtherInfosMap;
    /**
     * Free-form debug entries from setDebugTrack. They are serialized to JSON for the response
     * section and also returned as a live map by getDebugTrackContent.
     */
    private final Map<String, Object> mOfflineNlpInfo = new HashMap<>();

    private final List<String> mOnlineInstructions = new ArrayList<>();
    /**
     * Set only through setNlpContexts; null means none was given and is reported as an empty
     * string.
     */
    private List<String> mContextOffline;

    public TrackDataWrapper() {
        mRequestInfosMap = new HashMap<>();
        mResponseInfosMap = new HashMap<>();
        mOtherInfosMap = new HashMap<>();
    }

    private List<Map<String, Object>> constructOtherInfo() {
        List<Map<String, Object>> otherInfos = new ArrayList<>();
        otherInfos.add(mOtherInfosMap);
        return otherInfos;
    }

    /**
     * Writes context_offline (an empty string when unset, otherwise the list's toString, e.g. "[a,
     * b]") into the request map. When any reason was added it also writes weak_net_reason, then
     * wraps that same map in a one-element list, so later set calls on request keys still show in
     * the cached report.
     */
    private List<Map<String, Object>> constructRequestInfo() {
        List<Map<String, Object>> requestInfos = new ArrayList<>();
        if (mContextOffline == null) {
            mRequestInfosMap.put("context_offline", "");
        } else {
            mRequestInfosMap.put("context_offline", mContextOffline.toString());
        }
        requestInfos.add(mRequestInfosMap);
        if (!mWeakNetReasons.isEmpty()) {
            mRequestInfosMap.put("weak_net_reason", mWeakNetReasons.toString());
        }
        return requestInfos;
    }

    /**
     * Snapshots the lists into strings and the debug map into JSON. If Jackson fails,
     * offline_nlp_info is stored as null and the error is logged.
     */
    private synchronized List<Map<String, Object>> constructResponseInfo() {
        List<Map<String, Object>> responseInfos = new ArrayList<>();
        mResponseInfosMap.put("instructions", mInstructionsList.toString());
        String offlineNlpInfoStr = null;
        try {
            offlineNlpInfoStr = APIUtils.getObjectMapper().writeValueAsString(mOfflineNlpInfo);
        } catch (JsonProcessingException e) {
            SLogger.e(TAG, "constructResponseInfo:" + e.getMessage());
        }
        mResponseInfosMap.put("offline_nlp_info", offlineNlpInfoStr);
        mResponseInfosMap.put("eos_infos", mEosInfos.toString());
        mResponseInfosMap.put("reject_infos", mRejectInfos.toString());
        responseInfos.add(mResponseInfosMap);
        return responseInfos;
    }

    public synchronized void addWeakNetReasons(String reason) {
        // Duplicates are dropped, so adding "x" twice keeps one entry; contains is a linear scan.
        if (!mWeakNetReasons.contains(reason)) {
            mWeakNetReasons.add(reason);
        }
    }

    /**
     * Checks all three maps without consulting the key lists, and takes no lock.
     */
    public boolean containsKey(String key) {
        boolean isContained = mRequestInfosMap.containsKey(key)
                || mResponseInfosMap.containsKey(key)
                || mOtherInfosMap.containsKey(key);
        return isContained;
    }

    /**
     * Uses the same routing as set, so get("network") reads the request map and get("asr_final")
     * reads the response map; it takes no lock.
     */
    public Object get(String key) {
        if (requestKeyList.contains(key)) {
            return mRequestInfosMap.get(key);
        } else if (responseKeyList.contains(key)) {
            return mResponseInfosMap.get(key);
        } else {
            return mOtherInfosMap.get(key);
        }
    }

    /**
     * The online instruction list is added to the debug map only after getTrackContent has built
     * or reused the cached response JSON. It therefore reaches the caller through the returned
     * live offline_nlp_info map, not through that JSON.
     */
    public Map<String, Object> getDebugTrackContent() {
        Map<String, Object> debugMap = new HashMap<>();
        Map<String, Object> map = getTrackContent();
        mOfflineNlpInfo.put("online_instructions", mOnlineInstructions);
        debugMap.put("tip", map.get("tip"));
        debugMap.put("request_infos", map.get("request_infos"));
        debugMap.put("response_infos", map.get("response_infos"));
        debugMap.put("other_infos", map.get("other_infos"));
        debugMap.put("offline_nlp_info", mOfflineNlpInfo);
        return debugMap;
    }

    // Thread safe
    public String getRequestId() {
        synchronized (this) {
            // request_id wins over transaction_id; with neither key present the result is an empty
            // string.
            if (mRequestInfosMap.containsKey("request_id")) {
                return (String) mRequestInfosMap.get("request_id");
            } else if (mRequestInfosMap.containsKey("transaction_id")) {
                return (String) mRequestInfosMap.get("transaction_id");
            } else {
                return "";
            }
        }
    }

    public long getTimestamp(String key) {
        synchronized (this) {
            // A missing key gives 0; a present value is unboxed as the Long that setTimestamp
            // stores.
            if (mOtherInfosMap.containsKey(key)) {
                return (long) mOtherInfosMap.get(key);
            } else {
                return 0;
            }
        }
    }

    /**
     * Each section is built at most once. For example, with TrackUtil.isNeedTip() false the tip is
     * skipped; if it turns true on a later call the tip is added then, while the other three
     * sections stay as first built.
     */
    public synchronized Map<String, Object> getTrackContent() {
        // tip
        if (TrackUtil.isNeedTip() && !mTrackMap.containsKey("tip")) {
            mTrackMap.put("tip", "1024.1.2.1.23176");
        }
        // request_infos
        if (!mTrackMap.containsKey("request_infos")) {
            mTrackMap.put("request_infos", constructRequestInfo());
        }
        // response_infos
        if (!mTrackMap.containsKey("response_infos")) {
            mTrackMap.put("response_infos", constructResponseInfo());
        }
        // other_infos
        if (!mTrackMap.containsKey("other_infos")) {
            mTrackMap.put("other_infos", constructOtherInfo());
        }
        return mTrackMap;
    }

    public void set(String key, String value) {
        synchronized (this) {
            // Routing example: "network" goes to the request map, "asr_final" to the response map,
            // and an unlisted key such as "foo" to the other map.
            if (requestKeyList.contains(key)) {
                mRequestInfosMap.put(key, value);
            } else if (responseKeyList.contains(key)) {
                mResponseInfosMap.put(key, value);
            } else {
                mOtherInfosMap.put(key, value);
            }
        }
    }

    public void setDeviceId(String deviceId) {
        // A null id is ignored, and a non-null id is stored only when TrackUtil.isNeedDeviceId()
        // allows it.
        if (deviceId == null) {
            return;
        }
        if (TrackUtil.isNeedDeviceId()) {
            set("device_id", deviceId);
        }
    }

    public synchronized void setEosInfo(Map<String, Object> eosInfo) {
        mEosInfos.add(eosInfo);
    }

    public void setInstructions(Instruction<?> instruction) {
        synchronized (this) {
            mInstructionsList.add(instruction.toString());
        }
    }

    public void setNlpContexts(String key, List<String> value) {
        synchronized (this) {
            // Only the context_offline key is kept and any other key is ignored; a later call
            // replaces the earlier list.
            if (key.equals("context_offline")) {
                mContextOffline = value;
            }
        }
    }

    public synchronized void setRejectInfo(Map<String, Object> rejectInfo) {
        mRejectInfos.add(rejectInfo);
    }

    public void setTimestamp(String key, long timestamp) {
        synchronized (this) {
            // Timestamps go to the other map whatever the key, bypassing the key-list routing that
            // set uses.
            mOtherInfosMap.put(key, timestamp);
        }
    }

    public void trackOnlineInstruction(String onlineInstruction) {
        synchronized (this) {
            mOnlineInstructions.add(onlineInstruction);
        }
    }

    /**
     * Returns the live request map, not a copy, so writes through it skip the object lock.
     */
    public Map getRequestMap() {
        return mRequestInfosMap;
    }

    public Map getResponseMap() {
        return mResponseInfosMap;
    }

    public boolean isContainTimeStampKey(String key) {
        return mOtherInfosMap.containsKey(key);
    }

    public void setAppVersion(String version) {
        set("app_version", version);
    }

    public synchronized void setDebugTrack(String key, Object obj) {
        mOfflineNlpInfo.put(key, obj);
    }

    public void setEngineModel(String engineModel) {
        set("engine_model", engineModel);
    }

    public void setMiAiVersion(String miaiPackageVer) {
        set("miai_ver", miaiPackageVer);
    }

    /**
     * Forces the report to be built, so the list-derived strings are fixed from the first toString
     * call onward.
     */
    @Override
    public String toString() {
        Map trackContent = getTrackContent();
        return trackContent.toString();
    }


}
