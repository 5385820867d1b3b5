/*
 * Queues offline text-to-speech through a singleton TtsEngineManager on two InitHandler threads,
 * one for high-priority requests and one for low-priority requests. init() starts the model on the
 * high-priority handler and reports the result to both handlers and to the main listener.
 * synthesize() pairs each Request with a RawResultListener, cancels a running high-priority
 * request when a new one arrives, and posts a task. That task starts synthesis and then blocks on
 * a latch until onError releases it or a configured timeout passes. RawResultListener turns engine
 * callbacks into PCM data and Speak, FinishSpeakStream and Sys.Exception instructions for the
 * listener chosen for that request.
 */
package com.xiaomi.ai.offline.capability;

import android.content.Context;

import com.xiaomi.ai.api.Common;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.local.tts.CallBack;
import com.xiaomi.ai.local.tts.Request;
import com.xiaomi.ai.local.tts.ResultListener;
import com.xiaomi.ai.modelengine.TtsEngineManager;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.utils.InitHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TtsEngine {

    private static final String TAG = "TtsEngine";
    private final TtsEngineManager mTtsEngineManager;
    private final SpeechController mSpeechController;
    /**
     * Each RawResultListener copies this value when it is constructed. A non-null value stops that
     * listener from sending its own Speak instruction.
     */
    private Instruction<SpeechSynthesizer.Speak> mCurrentSpeak;
    private static TtsEngine sInstance;
    // 高优先级和低优先级的tts分别在各自的线程中合成，新的高优先级tts会打断正在进行的高优先级tts
    private final InitHandler mHighPriorityHandler;
    private final InitHandler mLowPriorityHandler;

    /**
     * Holds the request the high-priority side is working on. It is read and written only while
     * holding the mHighPriorityHandler lock.
     */
    private Request mCurrentHighPriorityRequest;
    /**
     * Receives the results of requests that are not in TTS mode, and the readiness result from
     * init.
     */
    private TtsResultListener mMainListener;

    private TtsEngine(Context context) {
        mTtsEngineManager = TtsEngineManager.getInstance(context);
        mSpeechController = SpeechController.getInstance();
        mHighPriorityHandler = new InitHandler("TtsEngine_HighPriority", 3);
        mLowPriorityHandler = new InitHandler("TtsEngine_LowPriority", 3);
    }

    /**
     * Synchronized so that concurrent first calls create only one engine. The context passed on
     * later calls is ignored.
     */
    public synchronized static TtsEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TtsEngine(context);
        }
        return sInstance;
    }

    /**
     * The model release is asynchronous and its callbacks only log. Both handler threads are
     * released right after the release is requested.
     */
    public void release() {
        mTtsEngineManager.release(new CallBack() {
            @Override
            public void onFailure() {
                SLogger.i(TAG, "release: onFailure");
            }

            @Override
            public void onSuccess() {
                SLogger.i(TAG, "release: onSuccess");
            }
        });
        mHighPriorityHandler.release();
        mLowPriorityHandler.release();
    }

    public void synthesize(String content,
                           String requestId,
                           Instruction<SpeechSynthesizer.Speak> speak,
                           SpeechEngineImpl impl) {
        // This must be assigned before the RawResultListener below is built, because the
        // listener's currentSpeak field captures it in its initializer.
        mCurrentSpeak = speak;
        TtsResultListener listener;
        // 如果是纯语音功能，则需要使用bypass 监听器来处理
        if (impl.isTtsMode()) {
            listener = impl.getBypassTtsListener();
        } else {
            listener = mMainListener;
        }
        SLogger.i(TAG, "synthesize: " + content
                + " , isHighTtsPriority=" + impl.isHighTtsPriority());
        // The posted task waits on this one-count latch. RawResultListener.onError is what counts
        // it down.
        CountDownLatch latch = new CountDownLatch(1);
        RawResultListener rawListener = new RawResultListener(content, requestId, latch, listener,
                impl.isHighTtsPriority());
        Request request = new Request(content, rawListener);
        // This back-reference lets onError check whether the shared high-priority slot still holds
        // this exact request.
        rawListener.request = request;
        InitHandler handler;
        if (impl.isHighTtsPriority()) {
            // The check, cancel and replace run under the same lock onError uses, so a clear
            // cannot slip between them. For example, if A is running and B arrives, A is cancelled
            // and B becomes the current request, while B's task is queued on the high-priority
            // handler.
            synchronized (mHighPriorityHandler) {
                handler = mHighPriorityHandler;
                if (mCurrentHighPriorityRequest != null) {
                    SLogger.i(TAG,
                            "there is a high priority tts task running, interrupt it, " +
                                    request.getText());
                    mTtsEngineManager.cancel(mCurrentHighPriorityRequest);
                }
                mCurrentHighPriorityRequest = request;
            }
        } else {
            handler = mLowPriorityHandler;
        }
        handler.post(() -> {
            SLogger.i(TAG, "synthesize: " + content + ", requestId=" + requestId);
            mTtsEngineManager.synthesize(request);
            try {
                int maxWaitingTime =
                        mSpeechController.getSpeechConfig()
                                .getInt("tts.offline.max_waiting_time");
                SLogger.i(TAG, "waiting synthesize:" + content
                        + ", requestId=" + requestId
                        + ", max waiting time " + maxWaitingTime);
                // Waits at most the configured number of milliseconds and returns early once the
                // latch reaches zero. With a value of 5000, one request can hold its thread for up
                // to 5 s. The timeout result is ignored, so the task only logs that it finished.
                latch.await(maxWaitingTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, so the handler thread can still
                // see the interrupt.
                Thread.currentThread().interrupt();
            }
            SLogger.i(TAG, "synthesize: finish " + content + ", requestId=" + requestId);
        });
    }

    /**
     * mMainListener must be set before either init callback fires, because both callbacks call it
     * without a null check.
     */
    public void init() {
        mHighPriorityHandler.postInit(() -> {
            SLogger.i(TAG, "init");
            final long start = System.currentTimeMillis();
            mTtsEngineManager.init(new CallBack() {
                @Override
                public void onFailure() {
                    SLogger.i(TAG, "init: onFailure");
                    mHighPriorityHandler.onInitFinish(false);
                    mLowPriorityHandler.onInitFinish(false);
                    mMainListener.onTtsReady(false, "failure");
                }

                @Override
                public void onSuccess() {
                    // Measures from just before the init call to the success callback. For
                    // example, a start of 1000 and a callback at 1350 give 350 ms, which is
                    // tracked as the TtsInit stage.
                    long time = System.currentTimeMillis() - start;
                    SLogger.i(TAG, "<perf-time> <tts init> : " + time);
                    SpeechController.getInstance()
                            .trackStageCostTime(SpeechState.Stage.TtsInit, time);
                    SLogger.i(TAG, "<perf-time> <tts init> : "
                            + (System.currentTimeMillis() - start));
                    mHighPriorityHandler.onInitFinish(true);
                    mLowPriorityHandler.onInitFinish(true);
                    mMainListener.onTtsReady(true, "");
                }
            });
        });
    }

    public void setMainTtsResultListener(TtsResultListener listener) {
        mMainListener = listener;
    }

    /**
     * One instance belongs to one Request. As an inner class it reads the engine's controller,
     * lock and shared request slot.
     */
    public class RawResultListener implements ResultListener {

        private final String text;
        private final String requestId;
        private final CountDownLatch latch;
        private final TtsResultListener listener;
        private final boolean isHighTtsPriority;

        /**
         * This flag is never reset, so the first-packet work runs once per request, even when the
         * model calls onData several times.
         */
        private boolean getFirstPacket = false;
        private int ttsLength;
        private final Instruction<SpeechSynthesizer.Speak> currentSpeak = mCurrentSpeak;
        private Request request;

        public RawResultListener(String text, String requestId, CountDownLatch latch,
                                 TtsResultListener listener, boolean isHighTtsPriority) {
            this.text = text;
            this.requestId = requestId;
            this.latch = latch;
            this.listener = listener;
            this.isHighTtsPriority = isHighTtsPriority;
        }

        @Override
        public void onData(byte[] data, boolean last) {
            // The engine is looked up again on every callback. When it is null, tracking is
            // skipped but the audio is still forwarded.
            SpeechEngineImpl engine = mSpeechController.getEngine(requestId);
            if (!getFirstPacket) {
                if (engine != null) {
                    engine.getTrackManager().trackSpeechTimestamp(requestId,
                            "speech_offline_tts_first_packet");
                }
                ttsLength = 0;
                getFirstPacket = true;
                // 有时候模型需要多次数据填充会有多次onData回调，但是我们只需要发送SpeakStream 的Instruction一次
                if (currentSpeak == null) {
                    // The generated Speak declares PCM at 16000 Hz and carries the requestId as
                    // its dialog id.
                    SpeechSynthesizer.Speak speak = new SpeechSynthesizer.Speak();
                    speak.setText(text);
                    speak.setCodec(Common.TTSCodec.PCM);
                    speak.setSampleRate(16000);
                    Instruction<SpeechSynthesizer.Speak> instruction =
                            APIUtils.buildInstruction(speak);
                    instruction.getHeader().setIsOffline(true);
                    instruction.setDialogId(requestId);
                    SLogger.i(TAG, "onData: send instruction: " + instruction);
                    listener.onTtsInstruction(instruction);
                }
            }
            // Keeps a running total across packets. For example, 3200 + 3200 + 1600 bytes give
            // 8000, which is reported with the finish trace.
            ttsLength += data.length;
            SLogger.i(TAG, "onData: length=" + data.length
                    + " isEnd=" + last
                    + " , requestId=" + requestId
                    + ", ttsLength=" + ttsLength);
            listener.onTtsData(data, requestId);
            // The final packet sends FinishSpeakStream but does not count down the latch.
            if (last) {
                if (engine != null) {
                    engine.getTrackManager().trackSpeechTimestamp(requestId,
                            "speech_offline_tts_finish");
                    engine.getTrackManager().traceOfflineTtsLength(requestId, ttsLength);
                }
                Instruction<SpeechSynthesizer.FinishSpeakStream> instruction =
                        APIUtils.buildInstruction(new SpeechSynthesizer.FinishSpeakStream());
                instruction.setDialogId(requestId);
                instruction.getHeader().setIsOffline(true);
                SLogger.d(TAG, "onData: send instruction: " + instruction);
                listener.onTtsInstruction(instruction);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            SLogger.e(TAG, "onError: message=" + message + " , errorCode=" + errorCode);
            // The identity check stops an error from an older, cancelled request from clearing a
            // newer request that has replaced it.
            if (isHighTtsPriority) {
                synchronized (mHighPriorityHandler) {
                    if (mCurrentHighPriorityRequest == request) {
                        mCurrentHighPriorityRequest = null;
                    }
                }
            }
            // The latch is counted down before the error code is checked, so the waiting task is
            // released for every error code, including 0.
            latch.countDown();
            // errorCode 为0时不发送exception
            if (errorCode != 0) {
                Sys.Exception exception = new Sys.Exception();
                exception.setCode(errorCode);
                exception.setMessage(message);
                Instruction<Sys.Exception> instruction =
                        APIUtils.buildInstruction(exception);
                instruction.setDialogId(requestId);
                instruction.getHeader().setIsOffline(true);
                listener.onTtsInstruction(instruction);
                listener.onTtsError(errorCode, message);
            }
        }
    }

    /**
     * Implemented by the main listener and by the bypass listener that SpeechEngineImpl supplies
     * for TTS mode.
     */
    public interface TtsResultListener {
        void onTtsData(byte[] data, String requestId);
        void onTtsError(int errorCode, String message);
        void onTtsInstruction(Instruction<?> instruction);
        void onTtsReady(boolean ready, String message);
    }
}
