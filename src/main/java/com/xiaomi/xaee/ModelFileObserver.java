/*
 * Reacts to model update notices by moving the work onto a handler. The first message stores the
 * new version and points the path provider and the ADSP_LIBRARY_PATH environment variable at the
 * download manager's current ASR, TTS, REJECTION and NLP paths. It then reloads the ASR engine.
 * Reloading posts a second message that passes the stored version to every registered in-use
 * listener. A single shared instance comes from getInstance, and all of this work runs on the
 * thread whose looper the handler was bound to.
 */
package com.xiaomi.xaee;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.system.ErrnoException;
import android.system.Os;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.modelengine.AsrEngineManager;
import com.xiaomi.ai.modelengine.ModelFilePathProvider;
import com.xiaomi.xaee.downloadManager.ModelDownloadManager;
import com.xiaomi.xaee.listener.IModelInUseStatus;
import com.xiaomi.xaee.listener.IModelStatusCallback;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ModelFileObserver implements IModelStatusCallback {
    private Context mContext;
    /**
     * Version of the latest update; written on the handler thread before reloadModels reads it.
     */
    private String mNewVersion;
    private ModelFilePathProvider mModelFilePathProvider;
    private CopyOnWriteArraySet<IModelInUseStatus> mModelInUseStatusSet;
    private MyHandler myHandler;
    /**
     * Volatile, so the double-checked read in getInstance never sees a half-built object.
     */
    private static volatile ModelFileObserver mInstance = null;

    private ModelFileObserver(Context context) {
        super();
        // The no-argument Handler binds to the looper of the constructing thread, so whichever
        // thread first calls getInstance decides where messages run, and that thread needs a
        // looper.
        this.myHandler = new MyHandler();
        this.mContext = context;
        this.mModelFilePathProvider = new ModelFilePathProvider(this.mContext);
        this.mModelInUseStatusSet = new CopyOnWriteArraySet<>();
    }

    static void updateModelPaths(ModelFileObserver observer) {
        Objects.requireNonNull(observer);
        SmartLog.i("AiSmartLog_ModelFileObserver", "update models path");
        SmartLog.i("AiSmartLog_ModelFileObserver",
                "asr path: " + ModelDownloadManager.getInstance(null).getModelPathByType("ASR"));
        SmartLog.i("AiSmartLog_ModelFileObserver",
                "tts path: " + ModelDownloadManager.getInstance(null).getModelPathByType("TTS"));
        SmartLog.i("AiSmartLog_ModelFileObserver",
                "rejection path: " + ModelDownloadManager.getInstance(null).getModelPathByType("REJECTION"));
        SmartLog.i("AiSmartLog_ModelFileObserver",
                "nlp path: " + ModelDownloadManager.getInstance(null).getModelPathByType("NLP"));
        observer.mModelFilePathProvider.setModelFilePath("ASR",
                ModelDownloadManager.getInstance(null).getModelPathByType("ASR"));
        observer.mModelFilePathProvider.setModelFilePath("TTS",
                ModelDownloadManager.getInstance(null).getModelPathByType("TTS"));
        observer.mModelFilePathProvider.setModelFilePath("REJECTION",
                ModelDownloadManager.getInstance(null).getModelPathByType("REJECTION"));
        observer.mModelFilePathProvider.setModelFilePath("NLP",
                ModelDownloadManager.getInstance(null).getModelPathByType("NLP"));
        try {
            // The overwrite flag true replaces any existing value; a failure is only printed, so
            // the path updates above still stand.
            Os.setenv("ADSP_LIBRARY_PATH", ModelDownloadManager.getInstance(null).getModelPathByType("ASR"), true);
        } catch (ErrnoException e) {
            e.printStackTrace();
        }
    }

    static void reloadModels(ModelFileObserver observer) {
        Objects.requireNonNull(observer);
        SmartLog.i("AiSmartLog_ModelFileObserver", "reload models");
        AsrEngineManager.getInstance(observer.mContext).updateModel();
        // Ask the handler to notify the registered listeners
        Message message = observer.myHandler.obtainMessage();
        message.what = 1;
        // Posting rather than calling directly means listeners run only after this message has
        // finished handling, on the same thread.
        message.obj = observer.mNewVersion;
        observer.myHandler.sendMessage(message);
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static ModelFileObserver getInstance(Context context) {
        if(ModelFileObserver.mInstance == null) {
            synchronized (ModelFileObserver.class) {
                if(ModelFileObserver.mInstance == null) {
                    ModelFileObserver.mInstance = new ModelFileObserver(context);
                }
            }
        }

        return ModelFileObserver.mInstance;
    }

    @Override  // com.xiaomi.xaee.listener.IModelStatusCallback
    public final void onModelUpdate(String newVersion) {
        SmartLog.i("AiSmartLog_ModelFileObserver", "receive model update");
        Message message = this.myHandler.obtainMessage();
        message.what = 0;
        // The version travels with the message and is stored on the handler's thread.
        message.obj = newVersion;
        this.myHandler.sendMessage(message);
    }

    /**
     * The copy-on-write set ignores a listener that was already added, and iteration over it uses
     * a snapshot, so registering or unregistering during notification does not disturb the loop.
     */
    public final void registerModelInUseStatus(IModelInUseStatus status) {
        this.mModelInUseStatusSet.add(status);
    }

    public final void unregisterModelInUseStatus(IModelInUseStatus status) {
        this.mModelInUseStatusSet.remove(status);
    }

    // what 0: update paths and reload models; what 1: notify listeners of the loaded model
    private final class MyHandler extends Handler {
        MyHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            if (message != null) {
                int what = message.what;
                // Message codes other than 0 and 1 are ignored, as is a null message.
                if (what != 0) {
                    if (what == 1) {
                        for (IModelInUseStatus status : ModelFileObserver.this.mModelInUseStatusSet) {
                            status.onModelLoad((String) message.obj);
                        }
                        SmartLog.i("AiSmartLog_ModelFileObserver", " notify done!");
                    }
                } else {
                    // Must be stored first, because reloadModels copies mNewVersion into the
                    // notify message.
                    ModelFileObserver.this.mNewVersion = (String) message.obj;
                    ModelFileObserver.updateModelPaths(ModelFileObserver.this);
                    ModelFileObserver.reloadModels(ModelFileObserver.this);
                    SmartLog.i("AiSmartLog_ModelFileObserver", "reload done!");
                }
            }
        }
    }
}
