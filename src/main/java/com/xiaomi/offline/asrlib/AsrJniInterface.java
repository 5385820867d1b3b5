/*
 * Declares JNI bindings whose bodies live in the native libraries loaded by the static block. The
 * results of the data and finishing calls come back as ResultInfo objects.
 */
package com.xiaomi.offline.asrlib;

public class AsrJniInterface {
    public native int Create(String config);

    public native int SetRegexProcessor(String name, String config);

    public native int EnableRegexProcessor();

    public native int EnableUserWords(String lexicon);

    public native int Start();

    /**
     * size is passed separately from buffer, so the native side can be given only part of the
     * array.
     */
    public native ResultInfo SendData(byte[] buffer, int size);

    public native ResultInfo Finish();

    public native boolean Release();

    public native int ReloadResource();

    public native int UnloadResource();

    public native int EnableDomainGrammars(String path, float take_weight);

    public native int GetDomainGrammarState(String domain);

    public native int SetDomainGrammars(String domain, String path);

    public native int SetDomainGrammarSlots(int domain_type, String key, String value);

    public native void SegmentSpeech(boolean seg);

    public native ResultInfo FinishWithoutDecodeFinal();

    static {
        // Runs once, when the class is initialized, and loads the four libraries in this order; if
        // one cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class cannot
        // be used.
        System.loadLibrary("mi_asr");
        System.loadLibrary("maize_asr");
        System.loadLibrary("mars");
        System.loadLibrary("mace");
    }
}
