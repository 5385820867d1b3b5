/*
 * Routes each context attached to a speech request to its handler by full name.
 * UIController.InteractionInfoList payloads are turned into a serialized screen description and
 * passed to the ASR engine's updateScreenControl under the dialog id. General.RenewSession resets
 * the given engine's session. Every other name is passed over without effect.
 */
package com.xiaomi.ai.offline.context;

import com.xiaomi.ai.api.Execution;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.log.SLogger;

import java.util.List;

/**
 * 处理上下文信息
 */
public class ContextProcessor {
    private static final String TAG = "ContextProcessor";

    private final SpeechController mController;

    public ContextProcessor(SpeechController controller) {
        mController = controller;
    }

    /**
     * Rebuilds the page and control tree as an InteractionInfoListForAsr and sends its string
     * form, tagged with the dialog id, to the engine reached through mController's ASR controller.
     */
    private void handlerInteractionInfoList(String dialogId, UIController.InteractionInfoList infoList) {
        SLogger.d(TAG, "handlerInteractionInfoList: dialog id " + dialogId);
        InteractionInfoListForAsr forAsr = new InteractionInfoListForAsr(infoList);
        mController.getAsrController().getAsrEngine().updateScreenControl(dialogId, forAsr.toString());
    }

    /**
     * Contexts are handled one at a time in list order, so two renew contexts reset the session
     * twice. A null list throws when the loop starts.
     */
    public void processContext(List<Context> contextList, String dialogId, SpeechEngineImpl speechEngine) {
        for (Context context: contextList) {
            switch (context.getFullName()) {
                case "Execution.RequestControl":
                    Execution.RequestControl requestControl = (Execution.RequestControl) context.getPayload();
                    break;

                case "UIController.InteractionInfoList":
                    UIController.InteractionInfoList interactionInfoList = (UIController.InteractionInfoList) context.getPayload();
                    handlerInteractionInfoList(dialogId,interactionInfoList);
                    break;

                case "General.RenewSession":
                    handleRenewSession(speechEngine);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets the session of the engine passed in by the caller, not one reached through
     * mController.
     */
    private void handleRenewSession(SpeechEngineImpl speechEngine) {
        speechEngine.getEngineSession().resetSession();
    }
}
