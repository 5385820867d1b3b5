/*
 * Runs the offline NLP stack and reports its results. init, or setContext, must run first, because
 * the engine and the speech controller are only fetched there. The engine then runs initNlpEngine.
 * That method loads the inference model on a separate thread while the edge NLU facade initializes
 * and loads models on the calling thread. It waits up to three seconds for the model and reports
 * readiness through the inner listener. The listener updates engine and speech state, and forwards
 * result instructions to the backend processor.
 */
package com.xiaomi.ai.offline.controller;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.EdgeNluFacade;
import com.xiaomi.ai.edge.android.utils.SystemUtils;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.model.EdgeModelInitData;
import com.xiaomi.ai.offline.capability.NlpEngine;
import com.xiaomi.ai.offline.capability.NlpInferenceImpl;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.data.SpeechNlpResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.utils.GlobalThread;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NlpController {

    public static final String TAG = "NlpController";

    private Context mContext;

    private SpeechController mSpeechController;
    private NlpEngine mNlpEngine;
    private NlpInferenceImpl nlpModelInference = null;
    private SpeechNlpResultListener mSpeechNlpResultListener;

    /**
     * Synchronized so that concurrent callers cannot both fill the fields or both check the stage.
     * When no speech controller is held yet, setContext fills the context, controller and engine
     * before the stage check below uses them.
     */
    public synchronized void init(Context context) {
        SLogger.d(TAG, "init");
        if (mSpeechController == null) {
            SLogger.e(TAG, "speech controller is null. init it");
            setContext(context);
        }

        // Loading is scheduled only when the speech state says the NlpInit stage needs it;
        // otherwise no readiness callback is fired from here.
        if(mSpeechController.getSpeechState().isStageNeedLoadModel(SpeechState.Stage.NlpInit)){
            mNlpEngine.asyncTask(this::initNlpEngine);
        }else{
            SLogger.i(TAG, "init nlp not need load");
        }
    }

    private void initNlpEngine() {
        // The model thread counts down exactly once, on success or on exception, so the wait below
        // ends early in either case.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // Cleared so that an instance from an earlier run cannot be taken as success if this run
        // fails or times out.
        nlpModelInference = null;
        try{
            long nlpInitStartTime = System.currentTimeMillis();
            // Holds the model thread's failure text; it stays empty when that thread has not
            // failed.
            AtomicReference<String> nlpErrorAtomicReference = new AtomicReference<>("");
            Thread initMaceThread = new Thread(() -> {
                try {
                    APIUtils.getObjectMapper();
                    IntentUtils.getObjectMapper();
                    SLogger.i(TAG, "initNlpEngine: nlp mace init start");
                    long maceInitStartTime = System.currentTimeMillis();
                    NlpInferenceImpl.getInstance().init(mContext);//耗时
                    // Assigned only after init returns, so an exception from init leaves the field
                    // null.
                    nlpModelInference = NlpInferenceImpl.getInstance();
                    countDownLatch.countDown();
                    SLogger.i(TAG, "<perf-time> <nlp mace init> : " + (System.currentTimeMillis() - maceInitStartTime));
                } catch (Exception e) {
                    nlpErrorAtomicReference.set(SLogger.throwableToString(e));
                    SLogger.d(TAG, e.toString());
                    countDownLatch.countDown();
                }
            });
            initMaceThread.start();

            long getInstanceTime = System.currentTimeMillis();
            // This runs on the calling thread at the same time as the model init on
            // initMaceThread.
            EdgeNluFacade.getInstance().initEdge();
            SLogger.i(TAG, "<perf-time> <nlp edge get instance> : " +  (System.currentTimeMillis() - getInstanceTime));

            // The listener is registered on the engine before the edge models are loaded and
            // before readiness is reported.
            mSpeechNlpResultListener = new SpeechNlpResultListener();
            mNlpEngine.setNlpResultListener(mSpeechNlpResultListener);

            long nlpEdgeDomainInitStart = System.currentTimeMillis();
            EdgeNluFacade.getInstance().loadModelByLastData();
            SLogger.i(TAG, "<perf-time> <nlp edge domain init> : " + (System.currentTimeMillis() - nlpEdgeDomainInitStart));
            // The await result is not checked, so after 3000 ms the code proceeds. A model thread
            // still running then leaves nlpModelInference null, and readiness is reported false
            // with the empty error text.
            try {
                //等待mace初始化完成
                countDownLatch.await(3000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that await cleared, then falls through to the null
                // check.
                Thread.currentThread().interrupt();
            }
            // Null here covers both a failed model init and one that had not finished within the
            // wait.
            if (null == nlpModelInference) {
                Optional.ofNullable(mSpeechNlpResultListener).ifPresent(listener -> listener.onNlpReady(false, nlpErrorAtomicReference.get()));
            } else {
                // The facade receives the model before readiness is reported true.
                EdgeNluFacade.getInstance().setInference(nlpModelInference);
                long nlpInitCostTime = System.currentTimeMillis() - nlpInitStartTime;
                SLogger.i(TAG, "<perf-time> <nlp edge all module init> : " + nlpInitCostTime);
                // The cost spans the whole method from nlpInitStartTime, so it includes the edge
                // loading and the wait for the model thread.
                SpeechController.getInstance().trackStageCostTime(SpeechState.Stage.NlpInit, nlpInitCostTime);
                Optional.ofNullable(mSpeechNlpResultListener).ifPresent(listener -> listener.onNlpReady(true, ""));
            }
        }catch (Exception e){
            e.printStackTrace();
            // Exceptions from the edge facade land here. The Optional guards against the listener
            // field still being null when the exception came before it was assigned.
            Optional.ofNullable(mSpeechNlpResultListener).ifPresent(listener -> listener.onNlpReady(false, SLogger.throwableToString(e)));
        }

    }

    public boolean isSupportedEvent(String name) {
        return mNlpEngine.getSupportedEvent().contains(name);
    }

    /**
     * Acts only after a successful init. It marks the NlpInit stage UNDO, then releases the engine
     * and the inference singleton.
     */
    public void nlpRelease() {
        if (SpeechController.getInstance().getSpeechState().getState(SpeechState.Stage.NlpInit) != SpeechState.State.SUCCESS) {
            SLogger.e(TAG, "nlpRelease: nlp init not success.");
            return;
        }
        if (mSpeechController != null) {
            mSpeechController.getSpeechState().setState(SpeechState.Stage.NlpInit, SpeechState.State.UNDO);
        }
        if (null != mNlpEngine) {
            mNlpEngine.release();
        }

        NlpInferenceImpl.getInstance().release();
    }

    public void preLoad() {
        if (null == mNlpEngine) {
            return;
        }
        mNlpEngine.preLoad();
    }

    public void refreshAppModel(String app) {
        SLogger.i(TAG, "refreshAppModel: " + app);
        EdgeModelInitData data = new EdgeModelInitData(false);
        try {
            // Invalid JSON returns before the engine is touched, so nothing is reloaded.
            data.setAppDataJS(new JSONObject(app));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        if (null == mNlpEngine) {
            return;
        }
        mNlpEngine.asyncInit(data);
    }

    public void refreshContactModel(List<String> contacts) {
        // The full contact list is logged only at debug level; otherwise only its size is logged.
        if (SLogger.getLogLevel() == Log.DEBUG) {
            SLogger.i(TAG, "refreshContactModel: " + contacts);
        } else {
            SLogger.i(TAG, "refreshContactModel: size=" + contacts.size());
        }

        EdgeModelInitData edgeModelInitData = new EdgeModelInitData(false);
        // The list is converted to an array sized to match, so a list of three names gives a
        // three-element array.
        edgeModelInitData.setContactsData(contacts.toArray(new String[contacts.size()]));
        if (null == mNlpEngine) {
            return;
        }
        mNlpEngine.asyncInit(edgeModelInitData);
    }

    /**
     * Fills the three fields that most other methods depend on.
     */
    public void setContext(Context context) {
        mContext = context;
        mSpeechController = SpeechController.getInstance();
        mNlpEngine = NlpEngine.getInstance(mContext);
    }

    public void handleEvent(Event<?> event, String dialogId, List<com.xiaomi.ai.api.common.Context> context) {
        mNlpEngine.handleEvent(event, dialogId, context);
    }

    //mock数据测试
    public void refreshDataMock(Context context){
        // Runs on the core thread pool, reading contacts and installed-app data from the device
        // before handing both to the engine at once.
        GlobalThread.CORE_THREAD_POOL.submit(() -> {
            SLogger.i(TAG, "refreshDataMock start");
            EdgeModelInitData data = new EdgeModelInitData(false);
            data.setContactsData(SystemUtils.getUserContactsJsonData(context));
            data.setAppDataJS(SystemUtils.getAppJsonData(context));
            mNlpEngine.asyncInit(data);
        });
    }

    public void resolve(String question, String dialogId, List<com.xiaomi.ai.api.common.Context> context) {
        mNlpEngine.resolve(question, dialogId, context);
    }

    static {
        // Runs once when the class loads, before any instance exists.
        Domains.excludeDomain("lookAndTalk");
        Domains.excludeDomain("music");
        Domains.excludeDomain("mapApp");
    }
    /**
     * Bridges engine callbacks to the speech controller. It reads the outer class's fields, so it
     * depends on setContext having run.
     */
    public class SpeechNlpResultListener extends NlpEngine.NlpResultListener {

        @Override
        protected void onNlpReady(boolean isReady, String error) {
            // The engine is told first, then the stage state is set, then the load state with its
            // error text is updated.
            mNlpEngine.onInitFinish(isReady);

            mSpeechController.getSpeechState().setState(SpeechState.Stage.NlpInit, isReady);
            mSpeechController.updateLoadState(SpeechState.Stage.NlpInit, isReady, error);
        }

        @Override
        public void onNlpResult(SpeechNlpResult result) {
            List<Instruction<?>> instructions = result.getInstructions();
            SLogger.i(TAG, "onNlpResult: result size=" + instructions.size());
            // An empty result, or one whose first instruction is Dialog.Finish, is passed on
            // without the start and finish markers.
            if (instructions.isEmpty() || "Dialog.Finish".equals(instructions.get(0).getFullName())) {
                mSpeechController.getBackendProcessor().processEdgeNlpInstruction(result);
                return;
            }
            //离线结果前后补上Nlp.StartAnswer和Nlp.FinishAnswer指令
            Instruction<Nlp.StartAnswer> startAnswerInstruction = APIUtils.buildInstruction(new Nlp.StartAnswer());
            // Timestamps are tracked only when a track manager exists; instruction building goes
            // on either way.
            Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager ->
                    trackManager.trackNlpStartAnswerTimeStamp(result.getDialogId(), true));
            startAnswerInstruction.setDialogId(result.getDialogId());
            // Each added marker carries the result's dialog id and an offline flag in its header.
            startAnswerInstruction.getHeader().setIsOffline(true);
            // With index 0 here and the append below, an instruction list [A] becomes
            // [StartAnswer, A, FinishAnswer] before the result is processed.
            instructions.add(0, startAnswerInstruction);

            Instruction<Nlp.FinishAnswer> finishAnswerInstruction = APIUtils.buildInstruction(new Nlp.FinishAnswer());
            Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager ->
                    trackManager.trackNlpFinishAnswerTimeStamp(result.getDialogId(), true));
            finishAnswerInstruction.setDialogId(result.getDialogId());
            finishAnswerInstruction.getHeader().setIsOffline(true);
            instructions.add(finishAnswerInstruction);
            mSpeechController.getBackendProcessor().processEdgeNlpInstruction(result);
        }

        @Override
        public void onNlpError(int errorNum, String errorMsg) {
        }
    }
}
