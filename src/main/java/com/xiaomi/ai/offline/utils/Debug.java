/*
 * Debug-only hooks: one points every model kind at the same path through ModelFilePathProvider,
 * and the other releases the shared SpeechController singleton.
 */
package com.xiaomi.ai.offline.utils;

import android.content.Context;

import com.xiaomi.ai.modelengine.ModelFilePathProvider;
import com.xiaomi.ai.offline.core.SpeechController;

public class Debug {
    private Debug() {
    }

    public static void setModelPath(Context context, String path) {
        ModelFilePathProvider provider = new ModelFilePathProvider(context);
        // The same path is stored under each of the four keys: ASR, TTS, REJECTION and NLP.
        provider.setModelFilePath("ASR", path);
        provider.setModelFilePath("TTS", path);
        provider.setModelFilePath("REJECTION", path);
        provider.setModelFilePath("NLP", path);
    }

    public static void releaseModel() {
        SpeechController.getInstance().release();
    }
}
