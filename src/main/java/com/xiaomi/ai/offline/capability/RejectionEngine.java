/*
 * Decides whether each speech-recognition result of the current dialog should be rejected, using a
 * rejection model behind RejectionEngineManager. It keeps a per-dialog history of verdicts and
 * reports each one through RejectionResultListener. A caller sets the listener, calls init() to
 * load the model, calls reset(dialogId) for each dialog, feeds audio with postData() and passes
 * each ASR result to reject(). getNonRejectionResult() then gives the latest accepted query. With
 * the static enable flag off, the manager is never used and every result is recorded as not
 * rejected.
 */
package com.xiaomi.ai.offline.capability;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.helper.entity.RejectType;
import com.xiaomi.ai.helper.entity.RejectionResponse;
import com.xiaomi.ai.modelengine.RejectionEngineManager;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.data.AsrResult;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.offline.asrlib.ResultInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;

public final class RejectionEngine {
    private static final String TAG = "RejectionEngine";

    private static RejectionEngine sInstance;

    private RejectionEngineManager mRejectionEngineManager;
    private SpeechController mSpeechController;

    private RejectionResultListener mListener;

    /**
     * The constructor also reads this flag, so the manager is obtained only if the flag is on at
     * the first getInstance() call.
     */
    private static volatile boolean isEnable = true;

    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    private RejectionEngine(Context context) {
        mSpeechController = SpeechController.getInstance();
        if (isEnable) {
            mRejectionEngineManager = RejectionEngineManager.getInstance(context);
        }
    }

    /**
     * Id for the next audio packet. reset() sets it back to 1.
     */
    private int mAudioPacketId = 1;

    private String mCurrentDialogId;

    /**
     * One entry, oldest first, for each result that reject() fully handled since the last reset().
     * Skipped duplicates are not added.
     */
    private List<RejectResult> mRejectResultList = new ArrayList<>();

    /**
     * Text and VAD-end flag of the last evaluated result, used to skip exact repeats. reset()
     * clears them.
     */
    private String mLastQuery = "";
    private boolean mLastVadEnd = false;

    /**
     * Creates the instance on the first call. The context is used only on that call.
     */
    public static RejectionEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RejectionEngine(context);
        }
        return sInstance;
    }

    public static class RejectResult {
        private String query;
        private boolean isReject;
        private double confidence;

        public RejectResult(String query, boolean isReject, double confidence) {
            this.query = query;
            this.isReject = isReject;
            this.confidence = confidence;
        }

        public String getQuery() {
            return query;
        }

        public boolean isRejected() {
            return isReject;
        }

        public double getConfidence() {
            return confidence;
        }
    }

    /**
     * Walks the history from newest to oldest. For example, [A kept, B rejected, C rejected]
     * returns A. Returns null if the history is empty or every entry was rejected.
     */
    public RejectResult getNonRejectionResult() {
        if (mRejectResultList == null || mRejectResultList.isEmpty()) {
            return null;
        }
        ListIterator listIterator = mRejectResultList.listIterator(mRejectResultList.size());
        while (listIterator.hasPrevious()) {
            RejectResult rejectResult = (RejectResult) listIterator.previous();
            if (!rejectResult.isRejected()) {
                return rejectResult;
            }
        }
        return null;
    }


    public interface RejectionResultListener {
        void onRejectionReady(boolean success, String msg);

        void onRejectionResult(String dialogId, boolean reject);
    }

    /**
     * Loads the model only when the speech state says the RejectInit stage needs it, then times
     * the load, records the cost and reports the manager's status. Any exception is reported as a
     * failure with its stack text. If the stage needs no load, no callback is made.
     */
    public synchronized void init() {
        try {
            if (!isEnable) {
                mListener.onRejectionReady(true, "");
                return;
            }
            // stage 4: rejection model
            if (mSpeechController.getSpeechState().isStageNeedLoadModel(SpeechState.Stage.RejectInit)) {
                SLogger.d(TAG, "init");
                long time = System.currentTimeMillis();
                boolean status = mRejectionEngineManager.init();
                long time2 = System.currentTimeMillis();
                long costTime = time2 - time;
                SLogger.i(TAG, "<perf-time> <rejection init> : " + costTime);
                SpeechController.getInstance().trackStageCostTime(SpeechState.Stage.RejectInit, costTime);
                mListener.onRejectionReady(status, "");
            }
        } catch (Exception e) {
            mListener.onRejectionReady(false, SLogger.throwableToString(e));
        }
    }

    public void setRejectionListener(RejectionResultListener rejectionListener) {
        mListener = rejectionListener;
    }

    /**
     * Null packets leave the id unchanged. Every other packet bumps it, even while disabled.
     */
    public synchronized void postData(byte[] data) {
        if (data == null) {
            SLogger.e(TAG, "postData: data is null");
            return;
        }
        if (isEnable) {
            mRejectionEngineManager.sendAudioData(data, mAudioPacketId);
        }
        mAudioPacketId++;
    }

    /**
     * dialogId is used only for trackRejectInfo. The listener and the timestamps use the id stored
     * by reset().
     */
    public synchronized void reject(String dialogId, AsrResult result) {
        boolean isReject = false;
        String query = result.getText();
        ResultInfo resultInfo = result.getResultInfo();

        if (isEnable) {
            // When enabled, a repeat of the previous text with the same VAD-end flag returns
            // without recording, tracking or calling the listener.
            if (!TextUtils.isEmpty(mLastQuery) && mLastQuery.equals(query) && (mLastVadEnd == result.isVadEnd())) {
                SLogger.d(TAG, "the same query text " + query);
                return;
            }
            mLastQuery = query;
            mLastVadEnd = result.isVadEnd();
            TrackManager trackManager = mSpeechController.getTrackManager();
            Optional.ofNullable(trackManager).ifPresent(trackManager1 -> {
                trackManager1.trackSpeechTimestamp(mCurrentDialogId, "speech_reject_start");
                trackManager1.trackRejectStartTimestamp(mCurrentDialogId, true);
            });

            // The model receives the text together with the recognizer's word, syllable and gram
            // n-best lists, plus one less than the result's packet id.
            RejectionResponse rejectionResponse = mRejectionEngineManager.reject(query, resultInfo.getNbestList(),
                    resultInfo.getSyllableNbestList(), resultInfo.getGramNbestList(), result.getPacketId() - 1);
            Optional.ofNullable(trackManager).ifPresent(trackManager1 -> {
                trackManager1.trackSpeechTimestamp(mCurrentDialogId, "speech_reject_finish");
                trackManager1.trackRejectFinishTimestamp(mCurrentDialogId, true);
            });
            isReject = rejectionResponse.getRejectType().equals(RejectType.REJECT);
        }
        // The entry stores the recognizer's confidence, not a model score. In disabled mode it is
        // always recorded as not rejected.
        mRejectResultList.add(new RejectResult(query, isReject, result.getConfidence()));

        SLogger.i(TAG, "reject: query=" + query + " confidence:" + result.getConfidence()
                + "  rejected=" + isReject + "  enable = " + isEnable);
        TrackManager trackManager = mSpeechController.getTrackManager();
        if (trackManager != null) {
            trackManager.trackRejectInfo(dialogId, query, result.getAudioLength(), isReject, result.getConfidence(), resultInfo);
        }
        mListener.onRejectionResult(mCurrentDialogId, isReject);
    }

    /**
     * Starts a dialog by clearing the history and the duplicate state and starting the manager;
     * there is no separate stop step.
     */
    public synchronized void reset(String dialogId) {
        mCurrentDialogId = dialogId;
        mRejectResultList.clear();
        mLastQuery = "";
        mLastVadEnd = false;
        if (isEnable) {
            mRejectionEngineManager.start();
        }
        mAudioPacketId = 1;
    }

    /**
     * Releases the manager when enabled, empties the history and sets the RejectInit stage back to
     * UNDO.
     */
    public void release() {
        if (isEnable) {
            mRejectionEngineManager.release();
        }
        mRejectResultList.clear();
        mSpeechController.getSpeechState().setState(SpeechState.Stage.RejectInit, SpeechState.State.UNDO);
    }

}
