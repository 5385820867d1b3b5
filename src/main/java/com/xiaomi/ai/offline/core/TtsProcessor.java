/*
 * Runs TTS work on two single-thread handler queues. The frontend queue turns Synthesize events
 * into speech, choosing the local engine or online synthesis with a timed fallback to local. The
 * backend queue hands instructions and audio bytes to SpeechEngineImpl in the order they were
 * posted. When a dialog's final TTS instruction or an exception arrives, the backend also emits an
 * offline Dialog.Finish. The online timer is keyed by dialogId plus "_online_bypass_tts", so
 * cancelOnlineTimer must be given the same ID that synthesizeFrontendEvent used.
 */
package com.xiaomi.ai.offline.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.ai.android.utils.NetworkUtils;
import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.InstructionWrapper;
import com.xiaomi.ai.offline.controller.TtsController;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.offline.utils.OptionUtil;
import com.xiaomi.ai.offline.utils.Timer;

import java.util.Optional;

public class TtsProcessor {


	private static final String TAG = "TtsProcessor";

	private final SpeechEngineImpl mEngine;

	private final SpeechController mSpeechController;

	/**
	 * One timer serves every dialog, and entries are told apart only by their key string.
	 */
	private final Timer mOnlineTimer = new Timer();

	private final HandlerThread mFrontendHandlerThread;

	private final Handler mTtsFrontendHandler;

	private final HandlerThread mTtsBackendHandlerThread;

	private final Handler mTtsBackendHandler;


	/**
	 * Both HandlerThreads are started here and never quit in the code shown. Each Handler is bound
	 * to its thread's Looper, which exists only after start().
	 */
	public TtsProcessor(SpeechEngineImpl engine, SpeechController controller) {
		this.mEngine = engine;
		this.mSpeechController = controller;
		mFrontendHandlerThread = new HandlerThread(TAG);
		mFrontendHandlerThread.start();
		mTtsFrontendHandler = new Handler(mFrontendHandlerThread.getLooper());
		mTtsBackendHandlerThread = new HandlerThread(TAG);
		mTtsBackendHandlerThread.start();
		mTtsBackendHandler = new Handler(mTtsBackendHandlerThread.getLooper());
	}

	public void cancelOnlineTimer(String eventId) {
		SLogger.d(TAG, "cancelOnlineTimer: " + eventId);
		// The key must match the one set in synthesizeFrontendEvent. For dialog "d1" it is
		// "d1_online_bypass_tts".
		mOnlineTimer.cancelTimer(eventId + "_online_bypass_tts");
	}

	public void processTtsInstruction(InstructionWrapper iw) {
		Instruction<?> instruction = iw.getInstruction();
		// The instruction is read now, on the caller's thread. The response then goes through the
		// backend queue, so it is delivered in order with audio posted by processTts.
		mTtsBackendHandler.post(() -> respondTtsInstruction(iw, instruction));
	}

	// After the last TTS instruction (or an exception) of a dialog, an offline Dialog.Finish follows.
	void respondTtsInstruction(InstructionWrapper iw, Instruction<?> instruction) {
		// The original instruction is always forwarded first, so Dialog.Finish is always delivered
		// after it.
		mEngine.responseInstruction(iw);
		if (!"SpeechSynthesizer.FinishSpeakStream".equals(instruction.getFullName())
				&& !"System.Exception".equals(instruction.getFullName())) {
			return;
		}
		if (!instruction.getDialogId().isPresent()) {
			return;
		}
		Instruction<Dialog.Finish> finish = APIUtils.buildInstruction(new Dialog.Finish());
		finish.setDialogId(instruction.getDialogId().get());
		// The finish defaults to offline. The next step copies the source instruction's own flag
		// over the default when that flag is present.
		finish.getHeader().setIsOffline(true);
		if (instruction.getHeader().getIsOffline() != null && instruction.getHeader().getIsOffline().isPresent()) {
			finish.getHeader().setIsOffline(instruction.getHeader().getIsOffline().get());
		}
		// A null TrackManager skips tracking. The dialog ID is known to be present here because it
		// was checked above.
		Optional.ofNullable(mSpeechController.getTrackManager()).ifPresent(trackManager -> {
			trackDialogFinish(instruction, trackManager);
		});
		InstructionWrapper iw_finish = new InstructionWrapper(finish, finish.toString());
		mEngine.responseInstruction(iw_finish);
	}

	/**
	 * Calls get() without checking, so the instruction must already carry a dialog ID.
	 */
	static void trackDialogFinish(Instruction<?> instruction, TrackManager trackManager) {
		trackManager.trackDialogFinishTimeStamp(instruction.getDialogId().get(), true);
	}

	/**
	 * Events whose full name is anything other than SpeechSynthesizer.Synthesize are logged and
	 * dropped. The event's own ID becomes the dialogId and the timer key.
	 */
	public synchronized void sendFrontendEvent(Event<?> event, SpeechEngineImpl impl) {
		SLogger.d(TAG, "sendFrontendEvent: " + event);
		if (!"SpeechSynthesizer.Synthesize".equals(event.getFullName())) {
			SLogger.i(TAG, "sendFrontendEvent: only support Synthesize");
			return;
		}
		String dialogId = event.getId();
		mTtsFrontendHandler.post(() -> synthesizeFrontendEvent(event, dialogId, impl));
	}

	// Tones the local engine lacks go online first; local synthesis takes over when the online timer expires.
	void synthesizeFrontendEvent(Event<?> event, String dialogId, SpeechEngineImpl impl) {
		// The payload is cast without a check, which relies on sendFrontendEvent having filtered
		// for Synthesize events.
		String text = ((SpeechSynthesizer.Synthesize) event.getPayload()).getText();
		String speaker = "";
		// When several General.RequestState contexts carry a vendor, the last one wins. With none,
		// speaker stays empty.
		for (Context context : event.getContexts()) {
			if ("General.RequestState".equals(context.getFullName())) {
				General.RequestState requestState = (General.RequestState) context.getPayload();
				speaker = OptionUtil.getOrDefault(requestState.getTtsVendor(), speaker);
			}
		}
		// Local synthesis runs at once if the tone is supported locally or the network is down. In
		// that case no online request is made and no timer is set.
		if (TtsController.isSupportedTone(speaker) || !NetworkUtils.isNetworkAvailable(mSpeechController.getContext())) {
			mSpeechController.getTtsController().synthesize(text, dialogId, null, impl);
			return;
		}
		impl.getOnlineController().bypassSynthesize(text, speaker, dialogId, impl);
		// The timeout comes from config, with 3000 used when "tts.online.timeout" is not set.
		int onlineTtsTimeout = mSpeechController.getSpeechConfig().getInt("tts.online.timeout", 3000);
		SLogger.d(TAG, "sendFrontendEvent: onlineTtsTimeout=" + onlineTtsTimeout);
		// If cancelOnlineTimer is not called for this dialog before the timeout, the online
		// request is interrupted and the same text is synthesized locally.
		mOnlineTimer.setTimer(dialogId + "_online_bypass_tts", onlineTtsTimeout, () -> {
			SLogger.i(TAG, "sendFrontendEvent: online tts timeout, use local tts " + dialogId);
			impl.getOnlineController().interrupt();
			mSpeechController.getTtsController().synthesize(text, dialogId, null, impl);
		});
	}

	public void processTts(byte[] data, String dialogId) {
		// Audio chunks go through the same backend queue as instructions, so they keep their
		// relative order.
		mTtsBackendHandler.post(() -> mEngine.responseTtsData(data, dialogId));
	}
}
