/*
 * Keeps one TtsEngine and runs text-to-speech through it. init loads the engine only when the
 * shared SpeechState says the TTS init stage needs loading. It also attaches a main listener,
 * which sends engine output to the controller's backend processor and records readiness in that
 * state. synthesize initializes lazily under the object lock and then forwards to the engine.
 * ttsRelease marks the stage UNDO before releasing the engine. SpeechTtsResultListener routes
 * every engine callback either to the backend processor or, in bypass mode, to a given engine's
 * TTS processor.
 */
package com.xiaomi.ai.offline.controller;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.capability.TtsEngine;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.data.Response;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.SpeechState;
import com.xiaomi.ai.offline.utils.OptionUtil;

public class TtsController {
    public static final String TAG = "TtsController";
    private TtsEngine mTtsEngine;

    /**
     * Synchronized so this and the null check in synthesize see one consistent mTtsEngine. When
     * the stage needs no load, it returns without assigning, so the field may stay null.
     */
    public synchronized void init(Context context) {
        final SpeechController controller = SpeechController.getInstance();
        // stage 6 is the tts stage
        if (!controller.getSpeechState()
                .isStageNeedLoadModel(SpeechState.Stage.TtsInit)) {
            SLogger.i(TAG, "init: tts not need load");
            return;
        }
        mTtsEngine = TtsEngine.getInstance(context);
        // The listener gets a null engine, so its mIsBypass is false: results go to the backend
        // processor and onTtsReady updates the speech state.
        mTtsEngine.setMainTtsResultListener(new SpeechTtsResultListener(controller, null));
        mTtsEngine.init();
    }

    public void synthesize(String text,
                           String id,
                           Instruction<SpeechSynthesizer.Speak> speak,
                           SpeechEngineImpl engine) {
        if (engine == null) {
            SLogger.e(TAG, "synthesize: engine null");
            return;
        }
        final Context context = engine.getContext();
        if (context == null) {
            SLogger.e(TAG, "synthesize: context null");
            return;
        }
        // Only the check-and-init runs under the lock; the synthesize call at the end runs outside
        // it.
        synchronized (this) {
            if (mTtsEngine == null) {
                // for safe
                SLogger.e(TAG, "synthesize: mTtsEngine null, do init");
                init(context);
                // init can return before assigning mTtsEngine when the stage does not need
                // loading, so the field is checked again.
                if (mTtsEngine == null) {
                    SLogger.e(TAG, "synthesize: mTtsEngine still null after init");
                    return;
                }
            }
        }
        mTtsEngine.synthesize(text, id, speak, engine);
    }

    public void ttsRelease() {
        // UNDO means the stage is not loaded, so a repeated release returns here. The state is set
        // to UNDO before the engine is released.
        if (SpeechController.getInstance().getSpeechState()
                .getState(SpeechState.Stage.TtsInit) == SpeechState.State.UNDO) {
            return;
        }
        SpeechController.getInstance().getSpeechState()
                .setState(SpeechState.Stage.TtsInit, SpeechState.State.UNDO);
        mTtsEngine.release();
    }

    /**
     * True for a null or empty tone, or for the one tone named here.
     */
    public static boolean isSupportedTone(String tone) {
        return TextUtils.isEmpty(tone) || "AiNiRobot".equals(tone);
    }

    /**
     * Holds the text, request id and Speak instruction of one synthesis request; the fields are
     * package-private and set only by the constructor.
     */
    private static class TtsRequest {
        String text;
        String requestId;
        Instruction<SpeechSynthesizer.Speak> speak;

        public TtsRequest(String text, String requestId, Instruction<SpeechSynthesizer.Speak> speak) {
            this.text = text;
            this.requestId = requestId;
            this.speak = speak;
        }

        public String getRequestId() {
            return requestId;
        }

        public Instruction<SpeechSynthesizer.Speak> getSpeak() {
            return speak;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * TTS Listener
     */
    public static class SpeechTtsResultListener implements TtsEngine.TtsResultListener {
        private final SpeechController mController;
        private final SpeechEngineImpl mEngine;
        /**
         * Fixed at construction: true only when an engine was given and that engine is in TTS
         * mode.
         */
        private final boolean mIsBypass;

        public SpeechTtsResultListener(SpeechController controller, SpeechEngineImpl engine) {
            mController = controller;
            mEngine = engine;
            if (mEngine != null) {
                mIsBypass = mEngine.isTtsMode();
            } else {
                mIsBypass = false;
            }
        }

        @Override
        public void onTtsData(byte[] data, String requestId) {
            // Empty chunks are dropped, so neither consumer receives a zero-length payload.
            if (data.length == 0) {
                return;
            }
            if (!mIsBypass) {
                mController.getBackendProcessor().processOfflineTts(new Response(requestId, data));
            } else {
                mEngine.getTtsProcessor().processTts(data, requestId);
            }
        }

        @Override
        public void onTtsInstruction(Instruction<?> instruction) {
            // The header is marked offline before the wrapper is built, so both routes receive the
            // flagged instruction. An empty string is the default response id.
            instruction.getHeader().setIsOffline(true);
            final String dialogId = OptionUtil.getOrDefault(instruction.getDialogId(), "");
            final InstructionWrapper wrapper = new InstructionWrapper(instruction, instruction.toString());
            if (!mIsBypass) {
                mController.getBackendProcessor().processOfflineTts(new Response(dialogId, wrapper));
            } else {
                mEngine.getTtsProcessor().processTtsInstruction(wrapper);
            }
        }

        @Override
        public void onTtsReady(boolean ready, String error) {
            // Bypass listeners leave the shared stage state alone, so only the main listener
            // records TtsInit readiness and reports it through updateLoadState.
            if (mIsBypass) {
                return;
            }
            mController.getSpeechState().setState(SpeechState.Stage.TtsInit, ready);
            mController.updateLoadState(SpeechState.Stage.TtsInit, ready, error);
        }

        @Override
        public void onTtsError(int code, String error) {

        }
    }
}
