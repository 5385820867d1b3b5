/*
 * Supplies a shared background HandlerThread and Handler. Each method first tries the platform's
 * hidden BackgroundThread class through reflection. If the lookup or the call throws, it falls
 * back to a thread of its own, created lazily and started. Both methods are synchronized on the
 * class, so concurrent callers create the fallback thread and handler at most once. get() and
 * getHandler() share that fallback thread, so a handler from the fallback path runs on the same
 * thread that get() returns.
 */
package com.xiaomi.ai.baselibrary.utils.system;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;

import java.lang.reflect.Method;

/**
 * 兼容没有 com.android.internal.os.BackgroundThread 的系统
 */
public  class BackgroundThread {
    private static final String TAG = SmartLog.TAG_AI_SMARTLOG_PRE + "BackgroundThread";

    public static synchronized HandlerThread get() {
        HandlerThread result = null;
        try {
            Class cls = Class.forName("com.android.internal.os.BackgroundThread");
            Method method = cls.getMethod("get");
            result = (HandlerThread) method.invoke(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "get e", e);

            if (mBackgroundThread == null) {
                mBackgroundThread = new HandlerThread("visionBackgroundThread");
                mBackgroundThread.start();
            }

            result = mBackgroundThread;
        }
        return result;
    }

    public static synchronized Handler getHandler() {
        Handler result = null;
        try {
            Class cls = Class.forName("com.android.internal.os.BackgroundThread");
            Method method = cls.getMethod("getHandler");
            result = (Handler) method.invoke(null);
        } catch (Exception e) {
            SmartLog.e(TAG, "getHandler", e);

            if (mBackgroundThread == null) {
                mBackgroundThread = new HandlerThread("visionBackgroundThread");
                mBackgroundThread.start();
            }
            if (mHandler == null) {
                // getLooper() blocks until the just-started thread has prepared its looper, so the
                // Handler is never bound to a null looper.
                mHandler = new Handler(mBackgroundThread.getLooper());
            }

            result = mHandler;
        }
        return result;
    }

    private static HandlerThread mBackgroundThread;
    private static Handler mHandler;

}
