/*
 * Thin wrapper over android.util.Log in which only the debug level can be switched off, through
 * the public static sDebug flag; the other levels always log.
 */
package com.xiaomi.ai.local.tts;

import android.util.Log;

public class SmartLog {

    public static final String TAG_AI_SMARTLOG_PRE = "AiSmartLog_";
    public static boolean sDebug = true;
    
    public static boolean isDebug() {
        return sDebug;
    }
    
    public static int v(String tag, String msg) {
        return Log.v(tag, msg);
    }
    
    /**
     * When sDebug is false nothing is written and 0 is returned in place of the result of Log.d.
     */
    public static int d(String tag, String msg) {
        if (sDebug) {
            return Log.d(tag, msg);
        }
        return 0;
    }
    
    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }
    
    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }
    
    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
    
    /**
     * Passes the exception on so the log entry includes its stack trace.
     */
    public static int e(String tag, String msg, Exception e) {
        return Log.e(tag, msg, e);
    }
}
