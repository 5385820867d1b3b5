/*
 * Records the load state of each offline model stage in an int array indexed by the Stage
 * constants and holding State values. A loader calls isStageNeedLoadModel to claim a stage, which
 * marks it DOING, then reports the outcome with setState. Queries group the stages into the
 * resident ASR stage, step one (AsrReload, EosInit, RejectInit) and step two (NlpInit, TtsInit).
 * Slot 0, UnInit, is never scanned because every loop starts at AsrInit.
 */
package com.xiaomi.ai.offline.state;

import com.xiaomi.ai.offline.log.SLogger;

import java.util.HashSet;
import java.util.Set;

public class SpeechState {

    public static final String TAG = "SpeechState";
    /**
     * Sized by Stage.StageSize so each Stage constant is a valid index; every entry starts at 0,
     * which is State.UNDO.
     */
    private final int[] mStageState = new int[Stage.StageSize];

    /**
     * Collects stage indices whose state is anything but SUCCESS, so UNDO, DOING and FAIL all
     * count; with only TtsInit failed and the rest successful the result is {6}.
     */
    public Set<Integer> findUnSuccessfulStage() {
        Set<Integer> failRequest = new HashSet<>();
        int size = mStageState.length;
        for (int i = Stage.AsrInit; i < size; ++i) {
            if (mStageState[i] != State.SUCCESS) {
                failRequest.add(i);
            }
        }
        return failRequest;
    }

    /**
     * Returns true as soon as any one stage from AsrInit to TtsInit is FAIL, logging that stage;
     * it does not need all of them to fail.
     */
    public boolean isAllFailed() {
        for (int i = Stage.AsrInit; i <= Stage.TtsInit; ++i) {
            if (isStageFailed(i)) {
                SLogger.e(TAG, "isAllFailed: failed stage:" + i);
                return true;
            }
        }
        return false;
    }

    /**
     * Loaded means finished either way: true only when every stage from AsrInit on is SUCCESS or
     * FAIL, false if any is UNDO or DOING.
     */
    public boolean isAllLoaded() {
        int size = mStageState.length;
        boolean isAllLoaded = true;
        for (int i = Stage.AsrInit; i < size; ++i) {
            if (mStageState[i] != State.SUCCESS && mStageState[i] != State.FAIL) {
                isAllLoaded = false;
                break;
            }
        }
        return isAllLoaded;
    }

    /**
     * Check and mark happen under one lock, so of two threads asking for the same UNDO or FAIL
     * stage only the first gets true; the second sees DOING and gets false.
     */
    public synchronized boolean isStageNeedLoadModel(int stage) {
        boolean needLoad = needLoad(mStageState[stage]);
        if (needLoad) {
            setState(stage, State.DOING);
        }
        return needLoad;
    }

    /**
     * True only for a step-one stage once all three step-one stages are loaded and at least one
     * failed; e.g. EosInit FAIL with the other two SUCCESS gives true for any of the three, while
     * NlpInit always gives false.
     */
    public boolean isStepOneFinishFailed(int stage) {
        return isStepOne(stage) && isStepOneLoaded()
                && (isStageFailed(Stage.AsrReload)
                        || isStageFailed(Stage.EosInit)
                        || isStageFailed(Stage.RejectInit));
    }

    public synchronized boolean isStepOneSuccess() {
        return isSuccess(mStageState[Stage.AsrReload])
                && isSuccess(mStageState[Stage.EosInit])
                && isSuccess(mStageState[Stage.RejectInit]);
    }

    /**
     * Produces text like "asrInit=success, asrReload=doing, " for the six stages, with a trailing
     * separator.
     */
    public String logAllStageState() {
        StringBuilder sb = new StringBuilder();
        for (int i = Stage.AsrInit; i < Stage.StageSize; ++i) {
            sb.append(formatStage(i)).append("=")
                    .append(formatState(mStageState[i])).append(", ");
        }
        return sb.toString();
    }

    public synchronized void setState(int stage, int state) {
        SLogger.i(TAG, "state set stage=" + formatStage(stage)
                + " , state=" + formatState(state));
        mStageState[stage] = state;
    }

    public synchronized void setState(int stage, boolean success) {
        SLogger.i(TAG, "initState set stage=" + formatStage(stage) + " , state=" + success);
        // Maps a load result onto the two finished states; the int overload is the way to set UNDO
        // or DOING.
        mStageState[stage] = success ? State.SUCCESS : State.FAIL;
    }

    private String formatState(int state) {
        switch (state) {
            case State.DOING:
                return "doing";
            case State.UNDO:
                return "undo";
            case State.FAIL:
                return "fail";
            case State.SUCCESS:
                return "success";
            default:
                return Integer.toString(state);
        }
    }

    private boolean isStageFailed(int stage) {
        return mStageState[stage] == State.FAIL;
    }

    private boolean isStepOne(int stage) {
        return stage == Stage.AsrReload
                || stage == Stage.EosInit
                || stage == Stage.RejectInit;
    }

    public boolean asrInitNeedLoad() {
        return needLoad(mStageState[Stage.AsrInit]);
    }

    public boolean asrNeedLoad() {
        return needLoad(mStageState[Stage.AsrReload]);
    }

    public boolean eosNeedLoad() {
        return needLoad(mStageState[Stage.EosInit]);
    }

    public String formatStage(int stage) {
        switch (stage) {
            case Stage.AsrInit:
                return "asrInit";
            case Stage.AsrReload:
                return "asrReload";
            case Stage.EosInit:
                return "eosInit";
            case Stage.RejectInit:
                return "rejectInit";
            case Stage.NlpInit:
                return "nlpInit";
            case Stage.TtsInit:
                return "ttsInit";
            default:
                return Integer.toString(stage);
        }
    }

    public synchronized int getState(int stage) {
        return mStageState[stage];
    }

    /**
     * Requires all six stages SUCCESS: the resident ASR stage, the three step-one stages and both
     * step-two stages.
     */
    public boolean isAllSuccess() {
        return isAsrResidentReady()
                && isStepOneSuccess()
                && isStepTwoSuccess();
    }

    public synchronized boolean isAsrResidentFail() {
        return isStageFailed(Stage.AsrInit);
    }

    public synchronized boolean isAsrResidentReady() {
        return isSuccess(mStageState[Stage.AsrInit]);
    }

    public boolean isAsrResidentStageFailed(int stage) {
        return stage == Stage.AsrInit && isStageFailed(Stage.AsrInit);
    }

    public synchronized boolean isAsrSuccess() {
        return isSuccess(mStageState[Stage.AsrReload]);
    }

    public synchronized boolean isEosSuccess() {
        return isSuccess(mStageState[Stage.EosInit]);
    }

    /**
     * The argument is a State value, not a stage index, and is compared directly to FAIL;
     * isSuccess below works the same way with SUCCESS.
     */
    public boolean isFail(int stage) {
        return stage == State.FAIL;
    }

    public synchronized boolean isLoaded(int stage) {
        return mStageState[stage] == State.SUCCESS || mStageState[stage] == State.FAIL;
    }

    /**
     * Covers only the three step-one stages; isOneModelLoading checks all six.
     */
    public synchronized boolean isLoading() {
        return mStageState[Stage.AsrReload] == State.DOING
                || mStageState[Stage.EosInit] == State.DOING
                || mStageState[Stage.RejectInit] == State.DOING;
    }

    public synchronized boolean isNlpSuccess() {
        return isSuccess(mStageState[Stage.NlpInit]);
    }

    public boolean isOneModelLoading() {
        return mStageState[Stage.AsrInit] == State.DOING
                || mStageState[Stage.AsrReload] == State.DOING
                || mStageState[Stage.EosInit] == State.DOING
                || mStageState[Stage.RejectInit] == State.DOING
                || mStageState[Stage.NlpInit] == State.DOING
                || mStageState[Stage.TtsInit] == State.DOING;
    }

    public synchronized boolean isRejectSuccess() {
        return isSuccess(mStageState[Stage.RejectInit]);
    }

    public synchronized boolean isStepOneLoaded() {
        return isLoaded(Stage.AsrReload)
                && isLoaded(Stage.EosInit)
                && isLoaded(Stage.RejectInit);
    }

    public synchronized boolean isStepTwoLoaded() {
        return isLoaded(Stage.TtsInit) && isLoaded(Stage.NlpInit);
    }

    public synchronized boolean isStepTwoLoading() {
        return mStageState[Stage.NlpInit] == State.DOING
                || mStageState[Stage.TtsInit] == State.DOING;
    }

    public synchronized boolean isStepTwoNeedLoad() {
        return nlpNeedLoad() || ttsNeedLoad();
    }

    public synchronized boolean isStepTwoSuccess() {
        return isSuccess(mStageState[Stage.TtsInit])
                && isSuccess(mStageState[Stage.NlpInit]);
    }

    public boolean isSuccess(int stage) {
        return stage == State.SUCCESS;
    }

    public synchronized boolean isTtsSuccess() {
        return isSuccess(mStageState[Stage.TtsInit]);
    }

    /**
     * UNDO (0) and FAIL (-1) are both at or below zero, so a failed stage counts as needing
     * another load, while DOING and SUCCESS do not.
     */
    public boolean needLoad(int state) {
        return state <= 0;
    }

    public boolean nlpNeedLoad() {
        return needLoad(mStageState[Stage.NlpInit]);
    }

    public boolean rejectNeedLoad() {
        return needLoad(mStageState[Stage.RejectInit]);
    }

    public boolean ttsNeedLoad() {
        return needLoad(mStageState[Stage.TtsInit]);
    }

    /**
     * Numeric order matters: needLoad relies on FAIL and UNDO being the only values at or below
     * zero.
     */
    public static class State {

        public static final int FAIL = -1;

        public static final int UNDO = 0;

        public static final int DOING = 1;
        public static final int SUCCESS = 2;
    }

    /**
     * Indices into the state array; StageSize is one past the last stage, and UnInit names the
     * slot the loops skip.
     */
    public static class Stage {

        public static final int UnInit = 0;
        public static final int AsrInit = 1;
        public static final int AsrReload = 2;
        public static final int EosInit = 3;
        public static final int RejectInit = 4;
        public static final int NlpInit = 5;
        public static final int TtsInit = 6;
        public static final int StageSize = 7;
    }
}
