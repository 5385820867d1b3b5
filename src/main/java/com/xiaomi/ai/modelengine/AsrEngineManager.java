/*
 * Exposes the ASR controller as a single instance per process. Every method forwards directly to
 * one AsrEngineController, which does all locking and state checks.
 */
package com.xiaomi.ai.modelengine;

import android.content.Context;

import com.xiaomi.offline.asrlib.AsrResultListener;

public class AsrEngineManager {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AsrEngineManager sInstance;
    private AsrEngineController mAsrControl;

    private AsrEngineManager(Context context) {
        mAsrControl = new AsrEngineController(context);
    }

    /**
     * Only the first call's context builds the controller; later calls return the same instance
     * and ignore their argument.
     */
    public static AsrEngineManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AsrEngineManager.class) {
                if (sInstance == null) {
                    sInstance = new AsrEngineManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts a dialog with delay set to false.
     */
    public void start(String dialogId) {
        start(dialogId, false);
    }

    /**
     * Stops with the final decode, so its result reaches the listener.
     */
    public boolean stop() {
        return mAsrControl.stop();
    }

    public void start(String dialogId, boolean delay) {
        mAsrControl.start(dialogId, delay);
    }

    public boolean stop(boolean finishDecode) {
        return mAsrControl.stop(finishDecode);
    }

    /**
     * The controller throws a RuntimeException if init has never run.
     */
    public int getDomainGrammarState(String domain) {
        return mAsrControl.getDomainGrammarState(domain);
    }

    public boolean init() {
        return mAsrControl.init();
    }

    /**
     * The controller throws unless a dialog has been started.
     */
    public void postData(byte[] buffer) {
        mAsrControl.postData(buffer);
    }

    public boolean release() {
        return mAsrControl.release();
    }

    public boolean reloadResource() {
        return mAsrControl.reloadResource();
    }

    public void setAsrResultListener(AsrResultListener listener) {
        mAsrControl.setAsrResultListener(listener);
    }

    public int setDomainGrammarSlots(int domainType, String name, String grammars) {
        return mAsrControl.setDomainGrammarSlots(domainType, name, grammars);
    }

    public int setDomainGrammars(String domain, String grammar) {
        return mAsrControl.setDomainGrammars(domain, grammar);
    }

    public int setRegexProcessor(String pattern, String replacedStr) {
        return mAsrControl.setRegexProcessor(pattern, replacedStr);
    }

    public int setUserWords(String userWord) {
        return mAsrControl.setUserWords(userWord);
    }

    public boolean unloadResource() {
        return mAsrControl.unloadResource();
    }

    public void unsetAsrResultListener(AsrResultListener listener) {
        mAsrControl.unsetAsrResultListener(listener);
    }

    public void updateModel() {
        mAsrControl.updateModel();
    }
}
