/*
 * Abstract entry point of the offline speech engine. Instances come from the static create
 * factories, which return SpeechEngineImpl. Callers configure the engine with init and the three
 * listener setters, drive it with start and stop, feed audio through postData and events through
 * postEvent, and free it with release. Instructions, errors, TTS audio and readiness arrive
 * through SpeechResultListener. The engine asks OnlineEngineListener for tokens and
 * SpeechResourceListener for contact, app and skill lists. The 80x constants are close codes for
 * leaving offline mode.
 */
package com.xiaomi.ai.offline;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.core.EventWrapper;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;

public abstract class SpeechEngine {

    /**
     * 因ASR异常而退出离线模式的Close码
     */
    public static final int OFFLINE_CLOSE_BY_ASR_EXCEPTION = 801;

    /**
     * 因NLP异常而退出离线模式的Close码
     */
    public static final int OFFLINE_CLOSE_BY_NLP_EXCEPTION = 802;

    /**
     * 因TTS异常而退出离线模式的Close码
     */
    public static final int OFFLINE_CLOSE_BY_TTS_EXCEPTION = 803;

    /**
     * 云侧请求退出离线模式的Close码
     */
    public static final int OFFLINE_CLOSE_BY_CLOUD = 800;

    public static SpeechEngine create(){
        return new SpeechEngineImpl();
    }

    /**
     * Hands the prefix unchanged to the implementation's constructor.
     */
    public static SpeechEngine create(String prefix){
        return new SpeechEngineImpl(prefix);
    }

    /**
     * Being protected, this constructor leaves the factories and subclasses as the only ways to
     * create an engine.
     */
    protected SpeechEngine() {
    }

    public abstract void init(Context context, AivsConfig aivsConfig, SpeechConfig speechConfig);
    public abstract void start();
    public abstract void stop();
    public abstract void release();
    /**
     * Audio is read from buffer starting at offset for length bytes; the Bundle overload below
     * also passes extra arguments.
     */
    public abstract void postData(byte buffer[], int offset, int length);
    public abstract void postData(byte buffer[], int offset, int length, Bundle args);
    public abstract void postEvent(EventWrapper eventObj);
    public abstract void postEvent(EventWrapper eventObj, Bundle args);
    public abstract void updateResource(int resourceType, String resourceJson, Bundle args);
    public abstract boolean isAsrResidentReady();

    public abstract void setSpeechResultListener(SpeechResultListener listener);
    public abstract void setOnlineEngineListener(OnlineEngineListener listener);
    public abstract void setSpeechResourceListener(SpeechResourceListener listener);

    public static abstract class SpeechResultListener {
        public abstract void onInstruction(InstructionWrapper instructionWrapper);
        public abstract void onError(int errorCode, String msg);
        public abstract void onTtsData(byte[] audioData, String text);

        public abstract void onSpeechReady();
    }

    public static abstract class OnlineEngineListener {
        /**
         * Returns a token string for the given appId; isForce is passed through to the listener.
         */
        public abstract String onGetToken(int appId, boolean isForce);
    }

    /**
     * Each method returns its list as a String.
     */
    public static abstract class SpeechResourceListener {
        public abstract String onGetContactList();
        public abstract String onGetTopContactList();
        public abstract String onGetAppList();
        public abstract String onGetSkillList();
    }
}
