/*
 * Process-wide singleton that forwards rejection calls to one RejectionController, whose model
 * path is read under "REJECTION" from ModelFilePathProvider. init loads the model, and start opens
 * a request that sendAudioData feeds. reject returns the controller's prediction for the text and
 * the scored ASR, intent and skill lists, and release frees the controller.
 */
package com.xiaomi.ai.modelengine;

import android.content.Context;

import com.xiaomi.ai.helper.entity.RejectionResponse;
import com.xiaomi.aioffline.rejection.RejectionController;

import java.util.AbstractMap;
import java.util.List;

public class RejectionEngineManager {
    private static volatile RejectionEngineManager sInstance;

    private RejectionController mRejectionControl;
    private ModelFilePathProvider mModelFilePathProvider;

    private RejectionEngineManager() {
        mRejectionControl = new RejectionController();
    }

    /**
     * Uses double-checked locking; only the first caller's context is kept, through the path
     * provider.
     */
    public static RejectionEngineManager getInstance(Context context) {
        if (null == sInstance) {
            synchronized (RejectionEngineManager.class) {
                if (null == sInstance) {
                    sInstance = new RejectionEngineManager();
                    sInstance.mModelFilePathProvider = new ModelFilePathProvider(context);
                }
            }
        }
        return sInstance;
    }

    public boolean init() {
        // An unset path is passed as an empty string, and true is returned regardless of the
        // outcome.
        mRejectionControl.init(mModelFilePathProvider.getModelFilePath("REJECTION"));
        return true;
    }

    public RejectionResponse reject(String text, List<AbstractMap.SimpleImmutableEntry<String, Float>> asrItems, List<AbstractMap.SimpleImmutableEntry<String, Float>> intents, List<AbstractMap.SimpleImmutableEntry<String, Float>> skills, int workType) {
        return mRejectionControl.predict(text, asrItems, intents, skills, workType);
    }

    public void start() {
        mRejectionControl.initRequest();
    }

    public void sendAudioData(byte[] audio, int len) {
        mRejectionControl.sendAudioData(audio, len);
    }

    public boolean release() {
        mRejectionControl.release();
        return true;
    }
}
