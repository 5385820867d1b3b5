/*
 * Builds and sends one event from a parameter map, skipping it when the tracker reports the event
 * name as paused. The outgoing JSON has two keys: H, the header built from the event name, config,
 * hook and storage, and B, the params map converted to JSON and merged with the tracker's device
 * info.
 */
package com.xiaomi.onetrack.api;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.CrashAnalysis$$ExternalSyntheticOutline0;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.core.EventHeader;
import com.xiaomi.onetrack.util.CommonUtil;

import java.util.Map;

import org.json.JSONObject;

final class TrackMapTask implements Runnable {
    final String eventName;
    final Map params;
    final OneTrackImp tracker;

    @Override
    public final void run() {
        try {
            if (!OneTrackImp.isPaused(this.tracker, this.eventName)) {
                JSONObject paramsJson = CommonUtil.mapToJson(this.params, true);
                JSONObject deviceInfo = OneTrackImp.getDeviceInfo(this.tracker);
                String name = this.eventName;
                Configuration config = this.tracker.config;
                OneTrack.IEventHook hook = this.tracker.eventHook;
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("H", EventHeader.build(name, config, hook, this.tracker.storage));
                jSONObject.put("B", CommonUtil.mergeJson(paramsJson, deviceInfo));
                // The whole object is serialized to a string before sending; any exception while
                // building or sending is caught and logged below, and the event is dropped with no
                // retry here.
                this.tracker.sender.send(this.eventName, jSONObject.toString());
            }
        } catch (Exception e) {
            CrashAnalysis$$ExternalSyntheticOutline0.m(e, new StringBuilder("track map error: "), "OneTrackImp");
        }
    }

    TrackMapTask(OneTrackImp tracker, String str, Map map) {
        this.tracker = tracker;
        this.eventName = str;
        this.params = map;
    }
}
