/*
 * Drives an offline speech recognizer through a state machine around a native interface. init
 * checks and loads the model directory, and start prepares resources and grammars for one dialog.
 * postData feeds audio and passes non-empty results to the listener, and stop ends the dialog with
 * an optional final decode. Each state-changing method takes mLock and checks mState first, then
 * returns false or throws when called out of order. A model change found by updateModel is applied
 * at once between dialogs, or held in updateModelNeeded until the next start.
 */
package com.xiaomi.ai.modelengine;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import com.xiaomi.ai.rlogger.RLogger;
import com.xiaomi.offline.asrlib.AsrJniInterface;
import com.xiaomi.offline.asrlib.AsrResultListener;
import com.xiaomi.offline.asrlib.ResultInfo;

import java.io.File;
import java.util.UUID;

class AsrEngineController {
    private static final String TAG = "AsrEngineController";

    /**
     * Lifecycle: init moves NONE to INIT, start moves INIT or FINISH to START, the first postData
     * moves START to POST_DATA, stop moves START or POST_DATA to FINISH, and release returns INIT
     * or FINISH to NONE.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_START = 2;
    private static final int STATE_POST_DATA = 3;
    private static final int STATE_FINISH = 4;

    /**
     * Guards mState, mListener, mDialogId and the resource flags; the grammar setters below do not
     * take it.
     */
    private final Object mLock = new Object();
    private Context mContext;
    private AsrJniInterface mAsrInterface;
    private ModelFilePathProvider mModelFilePathProvider;
    private AsrResultListener mListener;
    private int mState;

    /**
     * Passed to the listener with each result of the current dialog; start sets it and stop clears
     * it.
     */
    private String mDialogId;

    private AsrGrammar mAsrGrammar;
    /**
     * Path of the last successful Create; updateModel compares the provider's current path against
     * it to decide whether to rebuild.
     */
    private String lastModelPath = "";
    /**
     * Set only by a successful native ReloadResource and cleared by unload, release or re-create;
     * start refuses to run without it.
     */
    private boolean isResourceLoaded = false;
    /**
     * Set when updateModel sees a new path during a dialog; start applies the update before the
     * next dialog begins.
     */
    private boolean updateModelNeeded = false;

    public AsrEngineController(Context context) {
        mAsrInterface = new AsrJniInterface();
        mContext = context;
        mState = STATE_NONE;
        mModelFilePathProvider = new ModelFilePathProvider(context);
        mAsrGrammar = new AsrGrammar(mAsrInterface);
    }

    /**
     * Reports problems by throwing a RuntimeException, so failures propagate out of init,
     * updateModel and start. Either conformer.pb or model_1.bin is enough: the directory is
     * rejected only when both are missing or both are unreadable.
     */
    private void modelCheck(String modelPath) {
        if (TextUtils.isEmpty(modelPath)) {
            throw new RuntimeException("model path is null");
        }
        File dataDir = new File(modelPath);
        if (!dataDir.exists()) {
            throw new RuntimeException("model path not exist");
        }
        if (!dataDir.canRead()) {
            throw new RuntimeException("can't access model path");
        }
        File modelFile = new File(modelPath + "/conformer.pb");
        File modelFile1 = new File(modelPath + "/model_1.bin");
        if (!modelFile.exists() && !modelFile1.exists()) {
            throw new RuntimeException("model file not exist");
        }
        if (!modelFile.canRead() && !modelFile1.canRead()) {
            throw new RuntimeException("can't access model file");
        }
        // The skeleton library is looked up in ADSP_LIBRARY_PATH, which reInit has just pointed at
        // the model directory, so it must sit beside the model files.
        String qnnPath = Os.getenv("ADSP_LIBRARY_PATH");
        RLogger.d(TAG, "qnn path " + qnnPath);
        File qnnFile = new File(qnnPath + "/libQnnHtpV69Skel.so");
        if (!qnnFile.exists()) {
            throw new RuntimeException("no qnn file");
        }
        if (!qnnFile.canRead()) {
            throw new RuntimeException("no permission to read qnn file");
        }
    }

    /**
     * Creates the native decoder from the provider's current ASR path and moves to nextState. It
     * is allowed only from NONE, INIT or FINISH and otherwise logs and returns false. A failed
     * check or Create throws and leaves mState and lastModelPath unchanged.
     */
    private boolean reInit(int nextState) {
        int ret;
        synchronized (mLock) {
            RLogger.i(TAG, "re-init");
            if (mState == STATE_NONE || mState == STATE_INIT || mState == STATE_FINISH) {
                String modelPath = mModelFilePathProvider.getModelFilePath("ASR");
                RLogger.i(TAG, "modelPath: " + modelPath);
                try {
                    // With overwrite true ADSP_LIBRARY_PATH always follows modelPath, so modelCheck
                    // searches the current model directory.
                    Os.setenv("ADSP_LIBRARY_PATH", modelPath, true);
                } catch (ErrnoException e) {
                    e.printStackTrace();
                }
                modelCheck(modelPath);
                ret = mAsrInterface.Create(modelPath);
                if (ret != 0) {
                    RLogger.w(TAG, "init asr decoder failed: " + ret);
                    throw new RuntimeException("init asr decoder failed: " + ret);
                }
                // Recorded only after modelCheck and Create succeed, so a failed attempt is retried.
                lastModelPath = modelPath;
                mState = nextState;
                // A fresh decoder has no resources loaded, so the next start triggers an automatic
                // reloadResource.
                isResourceLoaded = false;
                return true;
            }
            RLogger.w(TAG, "error: init at state: " + getState(mState));
            return false;
        }
    }

    /**
     * Throws only in NONE; in every other state, including during a dialog, it queries the native
     * side directly.
     */
    public int getDomainGrammarState(String domain) {
        synchronized (mLock) {
            if (mState == STATE_NONE) {
                throw new RuntimeException("can't get domain grammar state if not init");
            }
            return mAsrInterface.GetDomainGrammarState(domain);
        }
    }

    /**
     * Returns true at once in INIT. In NONE or FINISH it creates the decoder and moves to INIT,
     * and in START or POST_DATA it returns false.
     */
    public boolean init() {
        synchronized (mLock) {
            if (mState == STATE_INIT) {
                return true;
            }
            return reInit(STATE_INIT);
        }
    }

    public void postData(byte[] buffer) {
        synchronized (mLock) {
            // The first chunk after start moves the dialog into POST_DATA; later chunks find it
            // already there.
            if (mState == STATE_START) {
                mState = STATE_POST_DATA;
            }
            if (mState != STATE_POST_DATA) {
                RLogger.w(TAG, "error: postData at state: " + getState(mState));
                throw new RuntimeException("error: postData at state: " + getState(mState));
            }
            // Decoding runs under the lock, and the listener is called on the caller's thread;
            // results with empty text are dropped.
            ResultInfo resultInfo =
                    mAsrInterface.SendData(buffer, buffer.length);
            if (!TextUtils.isEmpty(resultInfo.getText()) && mListener != null) {
                mListener.onAsrResult(resultInfo, mDialogId);
            }
        }
    }

    /**
     * Allowed only in INIT or FINISH. The grammar store is cleared whether or not the native
     * release succeeds, but state and flags are reset only on success.
     */
    public boolean release() {
        synchronized (mLock) {
            RLogger.i(TAG, "release");
            if (mState != STATE_FINISH && mState != STATE_INIT) {
                RLogger.w(TAG, "error: release at state: " + getState(mState));
                return false;
            }
            boolean ret = mAsrInterface.Release();
            if (ret) {
                isResourceLoaded = false;
                updateModelNeeded = false;
                mState = STATE_NONE;
            }
            mAsrGrammar.clear();
            return ret;
        }
    }

    /**
     * Returns true without a native call when resources are already loaded. An empty provider path
     * stops it before the native side is touched.
     */
    public boolean reloadResource() {
        synchronized (mLock) {
            RLogger.i(TAG, "reloadResource");
            if (mState != STATE_INIT && mState != STATE_FINISH) {
                RLogger.w(TAG, "error: reloadResource at state: " + getState(mState));
                return false;
            }
            if (isResourceLoaded) {
                RLogger.w(TAG, "warning: already reloadResource");
                return true;
            }
            String modelPath = mModelFilePathProvider.getModelFilePath("ASR");
            if (TextUtils.isEmpty(modelPath)) {
                RLogger.w(TAG, "error: no model files, maybe deleted");
                return false;
            }
            int ret = mAsrInterface.ReloadResource();
            if (ret == 0) {
                isResourceLoaded = true;
                return true;
            } else {
                RLogger.w(TAG, "error: reloadResource result: " + ret);
                return false;
            }
        }
    }

    public void setAsrResultListener(AsrResultListener 	listener) {
        synchronized (mLock) {
            mListener = listener;
        }
    }

    /**
     * Only records the slots in AsrGrammar and always returns 0; they take effect when start
     * compiles the grammars.
     */
    public int setDomainGrammarSlots(
            int domainType, String name, String grammars) {
        RLogger.i(TAG, "set grammar slots: " + name);
        mAsrGrammar.setDomainGrammarSlots(domainType, name, grammars);
        return 0;
    }

    /**
     * Recorded only; compiled at the next start. Always returns 0.
     */
    public int setDomainGrammars(String domain, String grammar) {
        RLogger.i(TAG, "set grammar: " + domain);
        mAsrGrammar.setDomainGrammars(domain, grammar);
        return 0;
    }

    public int setRegexProcessor(String pattern, String replacedStr) {
        mAsrGrammar.setRegexProcessor(pattern, replacedStr);
        return 0;
    }

    public int setUserWords(String userWord) {
        mAsrGrammar.setUserWords(userWord);
        return 0;
    }

    /**
     * A second start while in START returns silently, but a start in POST_DATA throws.
     */
    public void start(String dialogId, boolean delay) {
        synchronized (mLock) {
            RLogger.i(TAG, "start");
            if (mState == STATE_START) {
                return;
            }
            if (mState != STATE_INIT && mState != STATE_FINISH) {
                RLogger.w(TAG, "error: start at state: " + getState(mState));
                throw new RuntimeException("error: start at state:" + getState(mState));
            }
            // A model change held back by updateModel is applied before the resource check,
            // because re-creating the decoder clears isResourceLoaded.
            if (updateModelNeeded) {
                updateModel();
            }
            if (!isResourceLoaded) {
                RLogger.i(TAG, "auto reloadResource");
                reloadResource();
            }
            // reloadResource reports failure through its return value, so the flag is checked
            // again and the failure becomes an exception.
            if (!isResourceLoaded) {
                throw new RuntimeException("error: resource not load");
            }
            // Grammars are compiled before the native Start and enabled only after it.
            mAsrGrammar.compileGrammars();
            mAsrInterface.Start();
            mAsrGrammar.enableGrammars();
            mState = STATE_START;
            // A null or empty dialogId gets a random UUID, so results in this dialog always carry
            // a non-null id.
            if (!TextUtils.isEmpty(dialogId)) {
                mDialogId = dialogId;
            } else {
                mDialogId = getDefaultDialogId();
            }
        }
    }

    /**
     * With finishDecode, the result of Finish goes to the listener even when its text is empty,
     * unlike in postData. Without it, the native side finishes and this method delivers no result.
     */
    public boolean stop(boolean finishDecode) {
        synchronized (mLock) {
            RLogger.i(TAG, "stop");
            if (mState != STATE_POST_DATA && mState != STATE_START) {
                RLogger.w(TAG, "error: stop at state: " + getState(mState));
                return false;
            }
            if (finishDecode) {
                ResultInfo resultInfo = mAsrInterface.Finish();
                if(mListener != null) {
                    mListener.onAsrResult(resultInfo, mDialogId);
                }
            } else {
                mAsrInterface.FinishWithoutDecodeFinal();
            }

            mState = STATE_FINISH;
            // Cleared after the final callback, so the result delivered by stop still carries the
            // dialog's id.
            mDialogId = null;
            return true;
        }
    }

    /**
     * Returns true when nothing is loaded; a native failure leaves the flag set and returns false.
     */
    public boolean unloadResource() {
        synchronized (mLock) {
            RLogger.i(TAG, "unloadResource");
            if (mState != STATE_INIT && mState != STATE_FINISH) {
                RLogger.w(TAG, "error: unloadResource at state: " + getState(mState));
                return false;
            }
            if (isResourceLoaded) {
                int ret = mAsrInterface.UnloadResource();
                if (ret == 0) {
                    isResourceLoaded = false;
                    return true;
                } else {
                    RLogger.w(TAG, "error: unloadResource result: " + ret);
                    return false;
                }
            } else {
                RLogger.w(TAG, "warning: already unloaded");
            }
            return true;
        }
    }

    /**
     * Clears the listener only if it equals the registered one, so a caller holding an older
     * listener cannot remove a newer one.
     */
    public void unsetAsrResultListener(AsrResultListener listener) {
        synchronized (mLock) {
            if (mListener != null && mListener.equals(listener)) {
                mListener = null;
            }
        }
    }

    /**
     * Does nothing when the provider still returns lastModelPath. Between dialogs it re-creates
     * the decoder at once; during a dialog it sets updateModelNeeded for the next start.
     */
    public void updateModel() {
        synchronized (mLock) {
            String newModelPath = mModelFilePathProvider.getModelFilePath("ASR");
            if (TextUtils.equals(newModelPath, lastModelPath)) {
                updateModelNeeded = false;
                return;
            }
            RLogger.i(TAG, "updateModel in state: " + getState(mState));
            if (mState == STATE_INIT || mState == STATE_FINISH) {
                if (mState == STATE_FINISH) {
                    // In FINISH, loaded resources are unloaded before the decoder is re-created;
                    // in INIT they are not.
                    unloadResource();
                }
                // Passing mState keeps the controller in INIT or FINISH after the rebuild. If
                // reInit throws, updateModelNeeded keeps its old value.
                reInit(mState);
                updateModelNeeded = false;
            } else {
                updateModelNeeded = true;
            }
        }
    }

    /**
     * Same as stop(true): the final decode result is delivered.
     */
    public boolean stop() {
        return stop(true);
    }

    private String getDefaultDialogId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Used only for logs; STATE_NONE and any unknown value both map to NONE.
     */
    private String getState(int state) {
        switch (state) {
            case STATE_INIT:
                return "INIT";
            case STATE_START:
                return "START";
            case STATE_POST_DATA:
                return "POST_DATA";
            case STATE_FINISH:
                return "FINISH";
            default:
                return "NONE";
        }
    }
}
