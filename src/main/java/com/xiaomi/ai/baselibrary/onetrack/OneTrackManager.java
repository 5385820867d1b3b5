/*
 * Wraps a single OneTrack instance for the app. The private constructor builds the SDK
 * configuration and creates the instance from the static context, so init must be called before
 * the first getInstance; later init calls only replace mContext and do not rebuild the instance.
 * track forwards events, and the remaining static methods change SDK-wide settings.
 */
package com.xiaomi.ai.baselibrary.onetrack;

import android.content.Context;

import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.util.p;

import java.util.HashMap;
import java.util.Map;

public class OneTrackManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    public static volatile OneTrackManager mInstance;

    private final static String APP_ID = "YOUR_ONETRACK_APP_ID";// OneTrack AppID
    private final static String APP_CHANNEL = "com.xiaomi.xaee";// 本 APP 的渠道

    private com.xiaomi.onetrack.Configuration mConfig;
    private static Context mContext;
    private OneTrack mOneTrack;

    private OneTrackManager() {
        com.xiaomi.onetrack.Configuration.Builder builder = new com.xiaomi.onetrack.Configuration.Builder();
        builder.setAppId(APP_ID);
        builder.setChannel(APP_CHANNEL);
        builder.setMode();
        //启用异常捕获功能
        builder.setExceptionCatcherEnable();
        /*使用自定义隐私政策 */
        builder.setUseCustomPrivacyPolicy();
        builder.setGAIDEnable();
        mConfig = builder.build();
        // OneTrack receives whatever mContext holds at this moment, which is the application
        // context stored by init.
        mOneTrack = OneTrack.createInstance(mContext, mConfig);

        /*直接标记自定义隐私政策已同意 */
        mOneTrack.setCustomPrivacyPolicyAccepted();
    }

    public static OneTrackManager getInstance() {
        if (mInstance == null) {
            synchronized (OneTrackManager.class) {
                if (mInstance == null) {
                    mInstance = new OneTrackManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 是否允许网络传输
     */
    public static void setNetworkAccessEnabled(boolean enabled) {
        OneTrack.setAccessNetworkEnable(mContext, enabled);
        OneTrack.setUseSystemNetTrafficOnly();
    }

    public void track(String eventName) {
        // Sends the event with an empty map, without the tip and device id that OneTrackHelper
        // adds.
        track(eventName, new HashMap<>());
    }

    public void track(String eventName, Map<String, Object> map) {
        // If mOneTrack is null, the event is dropped without any error.
        if (mOneTrack != null) mOneTrack.track(eventName, map);
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void setDebugModeEnabled(boolean enabled) {
        p.a(enabled);
    }

    public static void setTestMode(boolean enabled) {
        p.b(enabled);
    }
}
