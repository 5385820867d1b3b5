/*
 * Declares the native entry points of an offline speech synthesizer whose library, tts-offline, is
 * loaded when the class initializes. Instances are referred to by long handles from
 * createTtsInstance, which the other instance methods take, and synthesis reports its output
 * through SynthesisCallback.
 */
package com.xiaomi.ai.local;

public class JniTts {

    public static interface SynthesisCallback {
        public int onData(byte[] pcmSrc, boolean isFinal);
    }

    public static native String getVersion();

    public static native int init(String modelPath);

    public static native void release();

    public static native long createTtsInstance();

    public static native boolean createEngine(long handle);

    public static native boolean openLog(String paramString);

    public static native void resetEngine(long handle);

    public static native void deleteTtsInstance(long handle);

    public static native int getMaxAcceptableLength();

    public static native boolean synthesis(long handle, String text, SynthesisCallback callback);

    static {
        System.loadLibrary("tts-offline");
    }
}
