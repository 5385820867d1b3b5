/*
 * Lazily builds one OneTrack analytics instance, caches it in a static field and returns the same
 * object on later calls. The build sets the app id, channel, custom privacy policy and mode, then
 * installs an event hook that flags two exact event names as custom DAU and recommend events. Any
 * other name is passed to the default hook. The class also holds event-name and tip constants and
 * two flags that return fixed values.
 */
package com.xiaomi.ai.offline.capability;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.DefaultEventHook;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.util.p;

public class TrackUtil {

    public static final String TIP = "1024.1.2.1.23176";
    public static final String TIP_MODEL_LOAD = "949.1.1.1.26244";

    public static final String EVENT_NAME = "speech_exec";
    public static final String EVENT_MODEL_LOAD = "model_load_results";

    private static final String APP_ID = "YOUR_ONETRACK_APP_ID";
    // onetrack SDK的实例，单例模式
    private static OneTrack sOneTrack;

    /**
     * Only the first call uses the context. Every later call returns the cached instance without
     * looking at its argument.
     */
    public static OneTrack getOneTrackInstance(Context context) {
        if (sOneTrack != null) {
            return sOneTrack;
        }
        Configuration.Builder builder = new Configuration.Builder();
        builder.setAppId(APP_ID);
        // channel 统计渠道
        builder.setChannel("xiaomi");
        builder.setUseCustomPrivacyPolicy();
        builder.setMode();
        // 构造SDK的实例对象
        sOneTrack = OneTrack.createInstance(context, builder.build());
        p.a(false);
        // TextUtils.equals matches the whole string and returns false for a null name, so null and
        // unmatched names fall through to the DefaultEventHook behaviour.
        sOneTrack.setEventHook(new DefaultEventHook(){
            @Override
            public boolean isCustomDauEvent(String eventName) {
                if (TextUtils.equals(eventName, "track_custom_dau_event")) {
                    return true;
                }
                return super.isCustomDauEvent(eventName);
            }

            @Override
            public boolean isRecommendEvent(String eventName) {
                if (TextUtils.equals(eventName, "track_event_with_gaid")) {
                    return true;
                }
                return super.isRecommendEvent(eventName);
            }
        });
        SLogger.i("TrackUtil", "htp init");
        return sOneTrack;
    }

    private TrackUtil() {
    }

    /**
     * 是否需要添加本机信息（IMEI）
     */
    public static boolean isNeedDeviceId() {
        return true;
    }

    /**
     * 是否需要对代码中产生的埋点和系统生成的dau埋点添加业务相关tip信息
     */
    public static boolean isNeedTip() {
        return false;
    }
}
