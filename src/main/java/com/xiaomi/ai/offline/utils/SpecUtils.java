/*
 * Builds the instructions that the offline speech path emits (recognition result, stop capture,
 * truncation notice and error), each flagged offline in its header and bound to a dialog id, and
 * reads ids and ASR text back out of instructions. getEdgeRequestProps assembles the properties
 * for an edge NLP request. It draws on the engine registered under the request id, that engine's
 * client info and config, the car-device feature flag and the caller's contexts.
 */
package com.xiaomi.ai.offline.utils;

import com.xiaomi.ai.api.Network;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.core.SpeechEngineImpl;
import com.xiaomi.ai.offline.state.EngineContext;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecUtils {
    /**
     * Wraps the text as the only item of a one-element result list. The header gets a fresh random
     * request id and the offline flag, so isOfflineInstruction returns true for the result. This
     * variant sets no confidence.
     */
    public static Instruction<SpeechRecognizer.RecognizeResult> buildRecognizeResult(String dlgId,
                                                                                     String text,
                                                                                     boolean isFinal) {
        SpeechRecognizer.RecognizeResult result = new SpeechRecognizer.RecognizeResult();
        ArrayList<SpeechRecognizer.RecognizeResultItem> resultItems =
                new ArrayList<>();
        SpeechRecognizer.RecognizeResultItem resultItem =
                new SpeechRecognizer.RecognizeResultItem();
        resultItem.setText(text);
        resultItems.add(resultItem);
        result.setResults(resultItems);
        result.setIsFinal(isFinal);
        Instruction<SpeechRecognizer.RecognizeResult> recognizeResult =
                APIUtils.buildInstruction(result);
        recognizeResult.getHeader().setId(APIUtils.randomRequestId(false));
        recognizeResult.getHeader().setIsOffline(Boolean.TRUE);
        recognizeResult.setDialogId(dlgId);

        return recognizeResult;
    }

    /**
     * Same shape as the method above, but the single item also carries the given confidence.
     */
    public static Instruction<SpeechRecognizer.RecognizeResult> buildRecognizeResult(String dlgId,
                                                                                     String text,
                                                                                     float confidence,
                                                                                     boolean isFinal) {
        SpeechRecognizer.RecognizeResult result = new SpeechRecognizer.RecognizeResult();
        ArrayList<SpeechRecognizer.RecognizeResultItem> resultItems =
                new ArrayList<>();
        SpeechRecognizer.RecognizeResultItem resultItem =
                new SpeechRecognizer.RecognizeResultItem();
        resultItem.setText(text);
        resultItem.setConfidence(confidence);
        resultItems.add(resultItem);
        result.setResults(resultItems);
        Instruction<SpeechRecognizer.RecognizeResult> recognizeResult =
                APIUtils.buildInstruction(result);
        recognizeResult.getHeader().setId(APIUtils.randomRequestId(false));
        recognizeResult.setDialogId(dlgId);
        recognizeResult.getHeader().setIsOffline(Boolean.TRUE);
        result.setIsFinal(isFinal);

        return recognizeResult;
    }

    public static Instruction<SpeechRecognizer.StopCapture> buildStopCapture(String dlgId) {
        SpeechRecognizer.StopCapture stopCapture = new SpeechRecognizer.StopCapture();
        Instruction<SpeechRecognizer.StopCapture> instruction =
                APIUtils.buildInstruction(stopCapture);
        instruction.setDialogId(dlgId);
        instruction.getHeader().setId(APIUtils.randomRequestId(false));
        instruction.getHeader().setIsOffline(Boolean.TRUE);

        return instruction;
    }

    public static Instruction<Sys.TruncationNotification> buildTruncationNotification(
            String dlgId) {
        Sys.TruncationNotification trunc = new Sys.TruncationNotification();
        Instruction<Sys.TruncationNotification> instruction =
                APIUtils.buildInstruction(trunc);
        instruction.setDialogId(dlgId);
        instruction.getHeader().setId(APIUtils.randomRequestId(false));
        instruction.getHeader().setIsOffline(Boolean.TRUE);

        return instruction;
    }

    /**
     * True only when the header's isOffline optional is non-null, present and true. An instruction
     * that lacks the flag counts as not offline.
     */
    public static boolean isOfflineInstruction(Instruction<?> instruction) {
        return instruction.getHeader().getIsOffline() != null &&
                instruction.getHeader().getIsOffline().isPresent() &&
                instruction.getHeader().getIsOffline().get();
    }

    /**
     * Carries a fixed error code and message, with the offline flag and the dialog id set. Unlike
     * the builders above, it assigns no request id to the header here.
     */
    public static Instruction<Sys.Exception> buildAsrException(String dlgId) {
        Sys.Exception exception = new Sys.Exception();
        exception.setCode(50010004);
        exception.setMessage("offline asr exception");
        Instruction<Sys.Exception> instruction = APIUtils.buildInstruction(exception);
        instruction.setDialogId(dlgId);
        instruction.getHeader().setIsOffline(Boolean.TRUE);
        return instruction;
    }

    /**
     * Returns "" rather than null when the header has no transaction id, so callers can compare or
     * concatenate without a null check.
     */
    public static String getTransactionId(Instruction instruction) {
        Optional<String> op = instruction.getHeader().getTransactionId();

        if (op != null && op.isPresent()) {
            return op.get();
        } else {
            return "";
        }
    }

    /**
     * The raw Optional's value is cast to String, so a dialog id of any other type throws
     * ClassCastException. A missing dialog id gives "".
     */
    public static String getDialogId(Instruction instruction) {
        Optional op = instruction.getDialogId();

        if (op != null && op.isPresent()) {
            return (String) op.get();
        } else {
            return "";
        }
    }

    /**
     * Expects a RecognizeResult payload; any other payload type throws ClassCastException. An
     * empty result list gives "", otherwise only the first item's text is returned. getResults()
     * must not return null.
     */
    public static String getAsrText(Instruction<?> instruction) {
        SpeechRecognizer.RecognizeResult rr = (SpeechRecognizer.RecognizeResult) instruction.getPayload();
        if (rr.getResults().isEmpty()) {
            return "";
        } else {
            return rr.getResults().get(0).getText();
        }
    }


    /**
     * Fills reqEnv in place, creating one when null, and returns new props that point to it. The
     * timestamp and request id are overwritten on each call, so a reused env always carries the
     * latest request.
     */
    public static EdgeRequestProps getEdgeRequestProps(SpeechController controller, String requestId, List<Context> contexts, EdgeRequestEnv reqEnv) {
        if (reqEnv == null) {
            reqEnv = new EdgeRequestEnv();
        }
        EdgeRequestProps reqProp = new EdgeRequestProps();
        // 更新req_id
        reqEnv.setTimestamp(System.currentTimeMillis());
        reqEnv.setRequestId(requestId);

        reqProp.setRequestId(requestId);
        SpeechEngineImpl engine = controller.getEngine(requestId);
        // When no engine is registered for this request id, client info, device mode and the
        // config-derived fields are skipped. Only the app id, car-device overrides and contexts
        // below are applied.
        if (engine != null) {
            EngineContext engineContext = engine.getEngineContext();
            AivsConfig config = engine.getOnlineController().getConfig();
            String mode = null;
            Settings.ClientInfo clientInfo = engineContext.getClientInfo();
            if (clientInfo != null) {
                // 更新设备信息
                RequestState.RequestType requestType = controller.getRequestState(requestId).getRequestType();
                if (requestType.equals(RequestState.RequestType.OfflineAsrRequest) || requestType.equals(RequestState.RequestType.OfflineNlpRequest)){
                    clientInfo.setNetwork(Network.NetworkType.UNKNOWN);
                }else {
                    clientInfo.setNetwork(Network.NetworkType.WIFI);
                }
                mode = OptionUtil.getOrDefault(engineContext.getClientInfo().getMode(), null);
                reqProp.setClientInfo(engineContext.getClientInfo());
            }
            // This runs even when client info is null, in which case the device mode is set to
            // null.
            reqEnv.getDevice().setMode(mode);

            // The app id read from config here is always overwritten by a fixed app id in the
            // branch below.
            reqEnv.setAppId(config.getString("auth.client_id"));
            reqEnv.setDeviceId(config.getString("connection.device_id"));
            reqEnv.setUserAgent(config.getString("connection.user_agent"));

            engine.getTrackManager().trackSpeechTimestamp(requestId, "speech_offline_nlp_start");
        }

        // Car devices also get a fixed automotive mode and category, which replace the mode taken
        // from client info above.
        if (SpeechConfig.FEATURE.isCarDevice()) {
            reqEnv.setAppId("YOUR_CAR_APP_ID");
            reqProp.setAppid("YOUR_CAR_APP_ID");
            // 更新设备模式和类别
            reqEnv.getDevice().setMode("Automotive_Mi");
            reqEnv.getDevice().setCategory("DEVICE/AUTOMOTIVE");
        } else {
            reqEnv.setAppId("YOUR_APP_ID");
            reqProp.setAppid("YOUR_APP_ID");
        }


        // Contexts are appended to the env's existing items, so passing the same env twice adds
        // them twice. Null contexts add nothing, yet the props still receive the null list.
        JSONArray contextItems = reqEnv.getContext().getItems();
        if (contexts != null) {
            for (Context cxt : contexts) {
                contextItems.put(cxt);
            }
        }

        reqProp.setContexts(contexts);

        reqProp.setRequestEnv(reqEnv);
        return reqProp;
    }

    /**
     * The private constructor keeps this static helper class from being instantiated.
     */
    private SpecUtils() {
    }
}
