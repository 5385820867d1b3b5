/*
 * Process-wide singleton that forwards EOS calls to one EosController and loads its model from the
 * path stored under "NLP" in ModelFilePathProvider. init loads the model, start and stop open and
 * close a request around sendAudioData, and release frees the controller.
 */
package com.xiaomi.ai.modelengine;

import android.content.Context;

import com.xiaomi.ai.eos.entity.EosResponse;
import com.xiaomi.aioffline.eos.EosController;

import java.util.Map;

public class EosEngineManager {
    private static final String TAG = "EosEngineManager";

    private static volatile EosEngineManager sInstance;

    private EosController mEosControl;
    private ModelFilePathProvider mModelFilePathProvider;

    private EosEngineManager() {
        mEosControl = new EosController();
    }

    /**
     * Uses double-checked locking on the volatile field; the context is used only on the first
     * call, to build the path provider.
     */
    public static EosEngineManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (EosEngineManager.class) {
                if (null == sInstance) {
                    sInstance = new EosEngineManager();
                    sInstance.mModelFilePathProvider = new ModelFilePathProvider(context);
                }
            }
        }
        return sInstance;
    }

    public boolean init() {
        // An unset path reaches the controller as an empty string, and true is returned whatever
        // the controller does.
        mEosControl.init(mModelFilePathProvider.getModelFilePath("NLP"));
        return true;
    }

    public EosResponse eos(String asr, Map<String, Float> asrNormalize, int asrType){
        return mEosControl.predict(asr, asrType);
    }

    public void start() {
        mEosControl.initRequest();
    }

    public void sendAudioData(byte[] audio, int len) {
        mEosControl.sendAudioData(audio, len);
    }

    public void stop() {
        mEosControl.releaseRequest();
    }

    public boolean release() {
        mEosControl.release();
        return true;
    }
}
