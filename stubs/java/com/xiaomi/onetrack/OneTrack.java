/*
 * Stand-in for the maker's analytics SDK entry point (com.xiaomi.onetrack.OneTrack). It records
 * each tracked event in memory and writes it to logcat; nothing is sent anywhere.
 */
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";
    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<>());
    private static boolean sAccessNetwork;

    private final Configuration mConfiguration;
    private IEventHook mEventHook;
    private boolean mPrivacyPolicyAccepted;

    /** Decides how single events are counted. */
    public interface IEventHook {
        boolean isCustomDauEvent(String eventName);

        boolean isRecommendEvent(String eventName);
    }

    private OneTrack(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        sAccessNetwork = enable;
    }

    public static void setUseSystemNetTrafficOnly() {
    }

    public void setCustomPrivacyPolicyAccepted() {
        mPrivacyPolicyAccepted = true;
    }

    public void setEventHook(IEventHook hook) {
        mEventHook = hook;
    }

    /** Records the event with its parameters. */
    public void track(String eventName, Map<String, Object> params) {
        String line = mConfiguration.getAppId() + " " + eventName + " "
                + (params == null ? new HashMap<>() : params);
        RECORDED.add(line);
        Log.i(TAG, "track " + line);
    }

    /** The events recorded so far in this process, oldest first. */
    public static List<String> getRecordedEvents() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }
}
