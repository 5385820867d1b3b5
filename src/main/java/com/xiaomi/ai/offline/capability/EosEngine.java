/*
 * Decides, for each partial speech-recognition result of the current dialog, whether the user has
 * finished speaking, using an end-of-speech model behind EosEngineManager, and reports every
 * decision through RejectListener. A caller sets the listener, calls init() to load the model,
 * calls start(dialogId) for each dialog, feeds audio with postData() and passes each ASR result to
 * eos(); stop() and release() tear the state down. A result that the model does not judge finished
 * arms a two-second timer, which reports finished on its own unless something cancels it first.
 * With the static enable flag off, audio is not forwarded and every eos() call reports finished at
 * once.
 */
package com.xiaomi.ai.offline.capability;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.eos.entity.EosResponse;
import com.xiaomi.ai.eos.entity.EosType;
import com.xiaomi.ai.modelengine.EosEngineManager;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.data.AsrResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.Timer;

import java.util.Map;
import java.util.Optional;

public class EosEngine {
    private static final String TAG = "EosEngine";

    private static final String EOS_TIMER = "_eos_timer";

    /**
     * Delay in milliseconds before the timer armed in eos() reports finished, unless a final
     * result, a finished verdict or cancelTimer() clears it first.
     */
    private static final long EOS_WAIT_TIME = 2000;

    private static EosEngine mEosEngine;

    private EosEngineManager mEosEngineManager;

    private SpeechController mSpeechController;

    /**
     * Id sent with the next audio packet. It starts at 1, and start() and stop() set it back to 1.
     */
    private int mAudioPacketId = 1;

    private String mCurrentDialogId;

    private final Timer timer;

    private RejectListener mListener;

    /**
     * Text and VAD-end flag of the last result run through the model. A result that repeats both
     * is not evaluated again. stop() clears them.
     */
    private String lastQuery = "";
    private boolean lastVadEnd = false;


    /**
     * The constructor also reads this flag, so the manager is obtained only if the flag is on at
     * the first getInstance() call. Every method checks it before touching the manager.
     */
    private static volatile boolean isEnable = true;

    public static boolean isEnable() {
        return isEnable;
    }

    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    private EosEngine(Context context) {
        mSpeechController = SpeechController.getInstance();
        if (isEnable) {
            mEosEngineManager = EosEngineManager.getInstance(context);
        }
        timer = new Timer();

    }

    /**
     * The class-level lock ensures only the first call creates the instance. The context is used
     * only on that call.
     */
    public static synchronized EosEngine getInstance(Context context) {
        if (mEosEngine == null) {
            mEosEngine = new EosEngine(context);
        }
        return mEosEngine;
    }

    /**
     * Loads the model only when the speech state says the EosInit stage needs it, then times the
     * load, records the cost and reports the manager's status. Any exception is reported as a
     * failure with its stack text. If the stage needs no load, no callback is made. The listener
     * must be set before this runs.
     */
    public synchronized void init() {
        SLogger.d(TAG, "init start " + isEnable);

        try {
            if (!isEnable) {
                mListener.onInitReady(true, "");
                return;
            }
            // stage 3: eos model
            if (mSpeechController.getSpeechState().isStageNeedLoadModel(SpeechState.Stage.EosInit)) {
                long time = System.currentTimeMillis();
                boolean status = mEosEngineManager.init();
                long time2 = System.currentTimeMillis();
                long costTime = time2 - time;
                SLogger.i(TAG, "<perf-time> <eos init> : " + costTime);
                SpeechController.getInstance().trackStageCostTime(SpeechState.Stage.EosInit, costTime);
                mListener.onInitReady(status, "");
            }
        } catch (Exception e) {
            mListener.onInitReady(false, SLogger.throwableToString(e));
        }
    }

    public void setEosListener(RejectListener listener) {
        this.mListener = listener;
    }

    /**
     * Null packets are dropped without bumping the id. Otherwise the id grows even while disabled,
     * so after three packets the next id is 4.
     */
    public synchronized void postData(byte[] data) {
        if (data == null) {
            SLogger.e(TAG, "postData: data is null");
            return;
        }
        if (isEnable) {
            mEosEngineManager.sendAudioData(data, mAudioPacketId);
        }
        mAudioPacketId++;
    }

    /**
     * Builds the same timer key that eos() builds, so dialogId must be the id that was given to
     * start().
     */
    public void cancelTimer(String dialogId) {
        if (dialogId != null) {
            SLogger.d(TAG, "cancel timer " + dialogId);
            timer.cancelTimer(dialogId + EOS_TIMER);
        }
    }

    /**
     * An instruction with no dialog id is tracked with an empty string in its place.
     */
    private void trackEosInfo(Instruction<?> instruction, AsrResult result,
                              String query, boolean isEos, float eosScore, boolean isRealEos) {
        TrackManager trackManager = mSpeechController.getTrackManager();
        if (trackManager != null) {
            trackManager.trackEosInfo(instruction.getDialogId().isPresent() ? instruction.getDialogId().get() : "",
                    query, result.getAudioLength(), isEos, eosScore, isRealEos);
        }
    }

    /**
     * Handles each ASR result in a fixed order. A final result ends the dialog at once. A repeat
     * of the last text with the same VAD-end flag is only tracked. Anything else arms the fallback
     * timer, runs the model and reports its verdict.
     */
    public synchronized void eos(Instruction<?> instruction, AsrResult result) {
        String query = result.getText();
        if (!isEnable) {
            mListener.onEosResult(instruction, mCurrentDialogId, query, true);
            return;
        }
        Map<String, Float> nBest = result.getMergeNBest();

        // A final result needs no model run. The timer is cancelled, finished is reported, and the
        // result is tracked with a zero score and marked as not a real model decision.
        if (result.isLast()) {
            timer.cancelTimer(mCurrentDialogId + EOS_TIMER);
            SLogger.d(TAG, "asr result is last:" + query);
            mListener.onEosResult(instruction, mCurrentDialogId, query, true);
            trackEosInfo(instruction, result, query, true, 0, false);
            return;
        }

        // Example: "call mom" with VAD-end false followed by "call mom" with VAD-end true is
        // evaluated again. The same pair twice is only tracked, with no listener call, and any
        // armed timer stays in place.
        if ((!TextUtils.isEmpty(lastQuery) && lastQuery.equals(query)) && (lastVadEnd == result.isVadEnd())) {
            SLogger.d(TAG, "the same query text " + query);
            trackEosInfo(instruction, result, query, true, 0, false);
            return;
        }

        lastQuery = query;
        lastVadEnd = result.isVadEnd();

        // The callback reports the query captured here, but it reads mCurrentDialogId at the
        // moment it fires, not the value at arming time.
        timer.setTimer(mCurrentDialogId + EOS_TIMER, EOS_WAIT_TIME, () -> {
            SLogger.d(TAG, "eos timer end");
            mListener.onEosResult(instruction, mCurrentDialogId, query, true);
        });
        Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager -> {
            trackManager.trackEosStartTimestamp(mCurrentDialogId, true);
        });
        // The model receives the merged n-best scores and one less than the result's packet id.
        EosResponse eosResponse = mEosEngineManager.eos(query, nBest, result.getPacketId() - 1);
        Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager -> {
            trackManager.trackEosFinishTimestamp(mCurrentDialogId, true);
        });
        boolean finished = eosResponse.getEosType().equals(EosType.FINISHED);
        float eosScore = eosResponse.getEosScore();
        SLogger.d(TAG, "eos result dialogId = " + mCurrentDialogId + " result = " + eosResponse.getEosType()
                + " score = " + eosScore + "  " + (result.getPacketId() - 1));
        // Only a finished verdict cancels the timer. A not-finished verdict is still reported, and
        // the timer may later report finished for the same query.
        if (finished) {
            timer.cancelTimer(mCurrentDialogId + EOS_TIMER);
        }
        trackEosInfo(instruction, result, query, finished, eosScore, true);
        mListener.onEosResult(instruction, mCurrentDialogId, query, finished);
    }

    /**
     * stop() runs first, so state left over from any previous dialog is cleared before the new id
     * is stored.
     */
    public synchronized void start(String dialogId) {
        stop();
        mCurrentDialogId = dialogId;
        mAudioPacketId = 1;
        if (isEnable) {
            mEosEngineManager.start();
        }
    }

    public synchronized void stop() {
        SLogger.d(TAG, "eos stop");
        mCurrentDialogId = null;
        lastQuery = "";
        lastVadEnd = false;
        mAudioPacketId = 1;
        if (isEnable) {
            mEosEngineManager.stop();
        }
    }

    /**
     * The manager is released only if the speech state records a successful EOS load. The EosInit
     * stage is set back to UNDO in every case, and the method always returns true.
     */
    public boolean release() {
        SLogger.d(TAG, "eos release");
        if (isEnable && mSpeechController.getSpeechState().isEosSuccess()) {
            SLogger.d(TAG, "eos release result " + mEosEngineManager.release());
        }
        mSpeechController.getSpeechState().setState(SpeechState.Stage.EosInit, SpeechState.State.UNDO);
        return true;
    }

    public interface RejectListener {
        void onInitReady(boolean success, String msg);

        void onEosResult(Instruction<?> instruction, String dialogId, String query, boolean eos);
    }

}
