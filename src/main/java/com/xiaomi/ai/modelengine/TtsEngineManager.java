/*
 * Process-wide singleton around one TtsEngineController that receives its engine settings at init.
 * init copies the keep-alive time and route limit from the caller's Config, or from DEFAULT_CONFIG
 * when none is given, and adds the model path stored under "TTS". synthesize, cancel, cancelAll
 * and release pass straight through to the controller.
 */
package com.xiaomi.ai.modelengine;

import android.content.Context;

import com.xiaomi.ai.local.TtsEngineController;
import com.xiaomi.ai.local.tts.CallBack;
import com.xiaomi.ai.local.tts.Request;

public class TtsEngineManager {
    public static final String TAG = "TtsEngineManager";
    /**
     * Used whenever mConfig is null: a keep-alive time of 60 and maxRoutes of 2, in whatever units
     * the controller applies.
     */
    private static final Config DEFAULT_CONFIG = new Config()
            .setKeepAliveTime(60).setMaxRoutes(2);
    private static volatile TtsEngineManager sInstance;
    private final TtsEngineController mTtsControl;
    private Context mContext;
    private Config mConfig;

    private TtsEngineManager(Context context) {
        mContext = context;
        mTtsControl = new TtsEngineController(context);
    }

    /**
     * Only the first caller's context is kept and handed to the controller.
     */
    public static TtsEngineManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TtsEngineManager.class) {
                if (sInstance == null) {
                    sInstance = new TtsEngineManager(context);
                }
            }
        }
        return sInstance;
    }

    public Config getConfig() {
        return mConfig == null ? DEFAULT_CONFIG : mConfig;
    }

    public void init(CallBack callback) {
        init(callback, null);
    }

    public void init(CallBack callback, Config config) {
        // The given config, even null, replaces the previous one, so calling init(callback) after
        // init(callback, config) makes getConfig return the defaults again.
        mConfig = config;
        mTtsControl.init(callback, new com.xiaomi.ai.local.TtsEngineController.Config()
                .setKeepAliveTime(getConfig().getKeepAliveTime())
                .setMaxRoutes(getConfig().getMaxRoutes())
                .setModelPath(new ModelFilePathProvider(mContext).getModelFilePath("TTS")));
    }

    public void cancel(Request request) {
        mTtsControl.cancel(request);
    }

    public void cancelAll() {
        mTtsControl.cancelAll();
    }

    public void release(CallBack callback) {
        mTtsControl.release(callback);
    }

    public void synthesize(Request request) {
        mTtsControl.synthesize(request);
    }

    /**
     * Mutable settings holder with chained setters; a fresh Config has keep-alive 0 and maxRoutes
     * 0, and init passes those values through unchanged.
     */
    public static class Config {
        private long keepAliveTime;
        private int maxRoutes;

        public Config() {
        }

        public long getKeepAliveTime() {
            return this.keepAliveTime;
        }

        public int getMaxRoutes() {
            return this.maxRoutes;
        }

        public Config setKeepAliveTime(long keepAliveTime) {
            this.keepAliveTime = keepAliveTime;
            return this;
        }

        public Config setMaxRoutes(int maxRoutes) {
            this.maxRoutes = maxRoutes;
            return this;
        }
    }
}
