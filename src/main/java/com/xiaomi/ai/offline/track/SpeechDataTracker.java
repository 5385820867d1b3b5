/*
 * Singleton that adds device and version fields to a caller's map of model-load results, logs the
 * map as JSON, and sends it as the "model_load_results" event only when PreferenceUtil.getCtaState
 * returns true. getInstance builds the single instance from the application context. init can be
 * called later to supply a device id from AivsConfig; trackLoadResult falls back to DeviceUtils
 * when that id is unset or empty.
 */
package com.xiaomi.ai.offline.track;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.android.utils.DeviceUtils;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.offline.capability.TrackUtil;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.utils.PackageUtil;
import com.xiaomi.ai.offline.utils.PreferenceUtil;
import com.xiaomi.onetrack.OneTrack;

import java.util.Map;

public class SpeechDataTracker {
    public static final String TAG = "SpeechDataTracker";
    private static volatile SpeechDataTracker sInstance;
    private final OneTrack sOneTrack;
    private final String mMiAiVersion;
    private String mDeviceId;

    private SpeechDataTracker(Context context) {
        sOneTrack = TrackUtil.getOneTrackInstance(context);
        mMiAiVersion = PackageUtil.getPackageVersion(context, "com.miui.voiceassist");
    }

    /**
     * Double-checked locking on the volatile field means concurrent first calls build only one
     * instance; any later call ignores the context it passes.
     */
    public static SpeechDataTracker getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SpeechDataTracker.class) {
                if (sInstance == null) {
                    sInstance = new SpeechDataTracker(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void trackLoadResult(Context context, Map<String, Object> map) {
        // Writes into the caller's map, so existing values under these four keys are replaced.
        map.put("device_id", TextUtils.isEmpty(mDeviceId) ? DeviceUtils.getDeviceId(context): mDeviceId);
        map.put("miai_ver", mMiAiVersion);
        map.put("engine_model", "1.19.31");
        map.put("tip", "949.1.1.1.26244");
        String json;
        // The JSON is used only for the log line below; a serialization failure logs an empty
        // string, and the event is still sent.
        try {
            json = APIUtils.getObjectMapper().writeValueAsString(map);
        } catch (JsonProcessingException e) {
            SLogger.e("SpeechDataTracker", "trackLoadResult: parse exception:" + e);
            json = "";
        }
        SLogger.i("SpeechDataTracker", "trackLoadResult:" + json);
        // Without consent the event is dropped, not queued, and only an error is logged.
        if (PreferenceUtil.getCtaState(context)) {
            sOneTrack.track("model_load_results", map);
        } else {
            SLogger.e("SpeechDataTracker", "cta not agree.");
        }
    }

    public void init(AivsConfig aivsConfig) {
        mDeviceId = aivsConfig.getString("connection.device_id");
    }
}
