/*
 * Collects per-request speech telemetry (timestamps, texts, flags) into TrackDataWrapper records
 * held in mTrackMap under a request or dialog id, and reports each finished record to OneTrack as
 * "speech_exec". Only request-starting events create a record; instructions, points and timestamps
 * for an id with no record are dropped. A Dialog.Finish instruction, a SpeechRecognizer.Cancel
 * event or trackErrorEvent finishes a record: config fields are added on the calling thread, then
 * the save is posted to a private HandlerThread, which adds device fields, sends the data and
 * removes the map entry. OneTrack setup is posted to that same serial thread first when
 * "track.enable" is set, so it runs before any save posted later.
 */
package com.xiaomi.ai.offline.track;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.android.utils.NetworkUtils;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.core.AivsConfig;
import com.xiaomi.ai.modelengine.ModelVersionProvider;
import com.xiaomi.ai.offline.capability.TrackUtil;
import com.xiaomi.ai.offline.core.SpeechConfig;
import com.xiaomi.ai.offline.core.SpeechController;
import com.xiaomi.ai.offline.log.SLogger;
import com.xiaomi.ai.offline.state.RequestState;
import com.xiaomi.ai.offline.utils.PackageUtil;
import com.xiaomi.ai.offline.utils.SpecUtils;
import com.xiaomi.offline.asrlib.ResultInfo;
import com.xiaomi.onetrack.OneTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class TrackManager {

    private static final String TAG = "SpeechTrackManager";

    /**
     * Static and assigned by initOneTrack on the handler thread; it stays null when "track.enable"
     * is false at construction.
     */
    private static OneTrack sOneTrack;

    private final boolean mIsDebugMode;

    private final String mDeviceId;

    /**
     * Filled in by initOneTrack on the handler thread and read by handleSaveTrackData on that
     * thread, so these are not final.
     */
    private String mMiAiVersion;

    private String mAppVersion;

    private final String mRejectionModelVersion;

    private final String mNlpModelVersion;

    private final String mTtsModelVersion;

    private final String mAsrModelVersion;

    private final SpeechController mController;

    private final AivsConfig mAivsConfig;

    private final SpeechConfig mSpeechConfig;

    private final Handler mTrackHandler;

    private final HandlerThread mTrackHandlerThread;

    private final Context mContext;

    /**
     * Last non-empty ASR text seen and the time it first appeared; one pair shared by the whole
     * manager, reset when a request gets its first partial result.
     */
    private String mAsrPartialChangedResult;

    private long mAsrPartialChangedTime;

    private final ModelVersionProvider mModelVersionProvider;

    /**
     * When true, both network fields of every new record report "network_offline" whatever the
     * real connection.
     */
    private final boolean mForceOffline;

    /**
     * Concurrent map because records are read and written on calling threads while
     * handleSaveTrackData removes them on the handler thread.
     */
    private final Map<String, TrackDataWrapper> mTrackMap = new ConcurrentHashMap<>();

    public TrackManager(Context context,
            AivsConfig aivsConfig,
            SpeechConfig speechConfig) {
        mAivsConfig = aivsConfig;
        mSpeechConfig = speechConfig;
        mController = SpeechController.getInstance();
        mContext = context;
        // The thread is started before getLooper is called, since a HandlerThread that is not
        // running has no looper to give the Handler.
        mTrackHandlerThread = new HandlerThread(TAG);
        mTrackHandlerThread.start();
        mTrackHandler = new Handler(mTrackHandlerThread.getLooper());
        if (speechConfig.getBoolean("track.enable")) {
            // Posted rather than run inline so package lookups and OneTrack setup do not block the
            // constructor.
            mTrackHandler.post(() -> initOneTrack(context));
        }
        mDeviceId = aivsConfig.getString("connection.device_id");
        mIsDebugMode = aivsConfig.getBoolean("enable.debug");
        mForceOffline = aivsConfig.getBoolean("connection.speech_only_offline", false);
        mModelVersionProvider = new ModelVersionProvider(context);
        // Model versions are read once here and the same four values go into every saved record.
        mAsrModelVersion = mModelVersionProvider.getModelVersion("ASR");
        mRejectionModelVersion = mModelVersionProvider.getModelVersion("REJECTION");
        mNlpModelVersion = mModelVersionProvider.getModelVersion("NLP");
        mTtsModelVersion = mModelVersionProvider.getModelVersion("TTS");

    }

    /**
     * Get-or-create: a record that already exists for the event id is returned as is, so a second
     * start event with the same id adds to the same record and does not reset its defaults.
     */
    private TrackDataWrapper createTrackData(Event<?> event) {
        TrackDataWrapper trackData = mTrackMap.get(event.getId());
        if (trackData == null) {
            trackData = new TrackDataWrapper();
            trackData.set("request_id", event.getId());
            setDefaultTrackValue(trackData);
            mTrackMap.put(event.getId(), trackData);
        }

        return trackData;
    }

    /**
     * Only events in isNeededTrack reach trackEvent; start events may create a record, others
     * reuse one, and a SpeechRecognizer.Cancel for an unknown id does nothing.
     */
    private void handleEvent(Event event) {
        if (!isNeededTrack(event)) {
            return;
        }

        if (event.getId() == null) {
            SLogger.e(TAG, "handleEvent: null event id.");
            return;
        }

        // Example: Nlp.Request with id "r1" creates the "r1" record; a later
        // SpeechRecognizer.Cancel with id "r1" finds that record; a Cancel for "r2" finds none and
        // is skipped.
        TrackDataWrapper trackData = (isRequestStartedEvent(event)) //判断是否起Request
                ? createTrackData(event) //创建新的Request
                : mTrackMap.get(event.getId()); //添加到原有Request
        Optional.ofNullable(trackData).ifPresent(wrapper -> trackEvent(event, wrapper)); //追踪event埋点数据
    }

    /**
     * Records the send time of a start event at the caller's timestamp, creating the record early
     * so the later handleEvent for the same id reuses it.
     */
    private void handleEventIn(Event event, long timestamp) {
        //若不是request开始, 不进入request
        if (!isRequestStartedEvent(event)) {
            return;
        }

        if (event.getId() == null) {
            SLogger.e(TAG, "handleEventIn: null event id.");
            return;
        }

        TrackDataWrapper trackData = createTrackData(event);

        if ("SpeechRecognizer.Recognize".equals(event.getFullName())) {
            trackData.setTimestamp("sdk_send_asr_recognizer_recognize", timestamp);
        }

        if ("SpeechRecognizer.DuplexRecognizeStarted".equals(event.getFullName())) {
            trackData.setTimestamp("sdk_send_asr_recognizer_duplex_recognize", timestamp);
        }
    }

    /**
     * Instructions are matched to records by dialog id; those without one, or whose dialog has no
     * record, are ignored.
     */
    private void handleInstruction(Instruction instruction) {
        if (instruction.getDialogId() == null || !instruction.getDialogId().isPresent()) {
            return;
        }

        String dialogId = (String) instruction.getDialogId().get();

        SLogger.d(TAG, "handleInstruction: dialogId=" + dialogId);

        TrackDataWrapper trackData = mTrackMap.get(dialogId);

        final boolean isOffline = SpecUtils.isOfflineInstruction(instruction);
        SLogger.d(TAG, "handleInstruction: " + instruction.getFullName() + ", " + dialogId + ", offline:" + isOffline);

        if (trackData == null) {
            return;
        }

        //设置asr埋点数据
        if (!instruction.getFullName().equals("SpeechRecognizer.RecognizeResult")) {
            trackData.setInstructions(instruction);
        }
        //设置nlp和tts的埋点数据
        switch (instruction.getFullName()) {
            case "Dialog.Reject":
                boolean offline = SpecUtils.isOfflineInstruction(instruction);
                SLogger.d(TAG, "handleInstruction:" + "dialog reject, offline=" + offline);
                // online_reject_result is written only for online rejects, so a later offline
                // reject leaves it as is, while reject_result and reject_type follow the latest
                // reject.
                if(!offline){
                    trackData.set("online_reject_result", "REJECT"); // prevent overwrite
                }
                trackData.set("reject_result", "REJECT");
                trackData.set("reject_type", offline ? "offline" : "online");
                break;
            case "Template.Toast":
                Template.Toast toast = (Template.Toast) instruction.getPayload();
                trackData.set("template_toast_text", toast.getText());
                break;
            case "Nlp.IntentsWithRelation":
                Nlp.IntentsWithRelation intentsWithRelation =
                        (Nlp.IntentsWithRelation) instruction.getPayload();
                trackData.set("intent_relation", intentsWithRelation.getIntent()
                        .toString());
                break;
            case "Nlp.StartAnswer":
                trackData.setTimestamp("speech_send_nlp_start_answer", System.currentTimeMillis());
                break;
            // The answer's channel fixes asr_type (rewritten on each FinishAnswer) and nlp_type
            // (written only once).
            case "Nlp.FinishAnswer":
                trackData.setTimestamp("speech_send_nlp_finish_answer", System.currentTimeMillis());
                trackAsrType(dialogId, trackData, isOffline);
                trackNlpType(trackData, isOffline);
                break;
            case "SpeechSynthesizer.Speak":
                SpeechSynthesizer.Speak speak = (SpeechSynthesizer.Speak) instruction.getPayload();
                if (speak == null) {
                    break;
                }

                if(!isOffline){
                    trackFirstSpeechTimestamp(dialogId, "speech_online_tts_start");
                }
                // Each timestamp is written only while it reads 0, so the first URL Speak and the
                // first streamed Speak keep their times; text and TTS type follow the latest
                // Speak.
                if (speak.getUrl().isPresent()) {
                    if (trackData.getTimestamp("speech_send_synthesizer_speak_url") == 0) {
                        trackData.setTimestamp("speech_send_synthesizer_speak_url",
                                System.currentTimeMillis());
                    }
                } else {
                    if (trackData.getTimestamp("speech_send_synthesizer_speak_stream") == 0) {
                        trackData.setTimestamp("speech_send_synthesizer_speak_stream",
                                System.currentTimeMillis());
                    }
                }
                trackData.set("synthesizer_speak_text", speak.getText());
                trackData.set("final.tts.type", isOffline ? "offline" : "online");
                break;
            case "SpeechSynthesizer.FinishSpeakStream":
                trackData.setTimestamp("speech_send_tts_finish_speak_stream",
                        System.currentTimeMillis());
                if(!isOffline){
                    trackFirstSpeechTimestamp(dialogId, "speech_online_tts_finish");
                }
                break;
            // Finishing the dialog queues the save, and the save removes this record, so later
            // instructions for this dialog id are ignored.
            case "Dialog.Finish":
                trackData.setTimestamp("speech_send_dialog_finish", System.currentTimeMillis());
                saveTrackData(trackData);
                break;
            // Example: partials "he" at t1, "hel" at t2, "hel" at t3, final "hel" at t4 give
            // first_partial=t1, suspect_partial=t2 (when the final text first appeared) and
            // final=t4.
            case "SpeechRecognizer.RecognizeResult":
                SpeechRecognizer.RecognizeResult result =
                        (SpeechRecognizer.RecognizeResult) instruction.getPayload();
                List<SpeechRecognizer.RecognizeResultItem> resultItems = result.getResults();
                // Results with no items or empty text are skipped before any timestamp, so they
                // never count as the first partial.
                if (resultItems.isEmpty()) {
                    break;
                }
                String text = resultItems.get(0).getText();
                if (text.isEmpty()) {
                    break;
                }
                // partial 上报
                if (trackData.getTimestamp("speech_send_asr_first_partial") == 0) {
                    trackData.setTimestamp("speech_send_asr_first_partial",
                            System.currentTimeMillis());
                    // Clearing the shared text keeps a previous request's last text from matching
                    // this request's first partial.
                    mAsrPartialChangedResult = null;
                }
                // final 上报
                if (!text.equals(mAsrPartialChangedResult)) {
                    mAsrPartialChangedTime = System.currentTimeMillis();
                    mAsrPartialChangedResult = text;
                }

                if (result.isFinal()) {
                    trackData.set("asr_final", text);
                    trackData.setTimestamp("speech_send_asr_suspect_partial", mAsrPartialChangedTime);
                    trackData.setTimestamp("speech_send_asr_final", System.currentTimeMillis());
                    trackData.setInstructions(instruction); // 强制重设一遍
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the handler thread; the record is sent only when isCompleted is true and the record
     * has a request id and non-empty request and response maps, but it is removed from the map
     * either way.
     */
    private void handleSaveTrackData(TrackDataWrapper trackData, boolean isCompleted) {
        //设置客户端共用数据
        trackData.setDeviceId(mDeviceId);
        trackData.setMiAiVersion(mMiAiVersion);
        trackData.setAppVersion(mAppVersion);
        // Engine model is a fixed string, the same for every record.
        trackData.setEngineModel("1.19.31");

        trackData.set("device_id", mDeviceId);
        trackData.set("isInternal", isInternal());

        saveModelTypes(trackData);

        if (mIsDebugMode) {
            // The debug file is written before the completeness check, so incomplete records are
            // also saved to disk.
            save2file(trackData);
        }

        Map<String, Object> trackContent = trackData.getTrackContent();
        if (isCompleted && isCompleted(trackData)) {
            SLogger.i(TAG, "handleSaveTrackData: start track.");
            sOneTrack.track("speech_exec", trackContent);
        }

        String trackDataRequestId = trackData.getRequestId();
        if (trackDataRequestId != null) {
            // After removal, a new start event with this id creates a fresh record with default
            // values.
            mTrackMap.remove(trackDataRequestId);
        }
    }

    /**
     * Overwrites the key on an existing record; ids without a record are skipped without logging.
     */
    private void handleSpeechPoint(String id, String key, String value) {
        if (id == null) {
            SLogger.e(TAG, "handleSpeechPoint: null dialog id.");
            return;
        }

        TrackDataWrapper dataWrapper = mTrackMap.get(id);
        if (dataWrapper == null) {
            return;
        }
        dataWrapper.set(key, value);
    }

    private void handleSpeechTimestamp(String id, String key, long timestamp) {
        if (id == null) {
            SLogger.e(TAG, "handleSpeechTimestamp: null dialog id.");
            return;
        }

        TrackDataWrapper dataWrapper = mTrackMap.get(id);
        if (dataWrapper == null) {
            return;
        }
        dataWrapper.setTimestamp(key, timestamp);
    }

    /**
     * Runs on the handler thread as the first posted task; the two strings are the installed
     * versions of the named packages.
     */
    private void initOneTrack(Context context) {
        sOneTrack = TrackUtil.getOneTrackInstance(context);
        mMiAiVersion = PackageUtil.getPackageVersion(context, "com.miui.voiceassist");
        mAppVersion = PackageUtil.getPackageVersion(context, "com.xiaomi.xaee");
    }

    /**
     * A record counts as complete only when it has a non-empty request id and both request and
     * response data.
     */
    private boolean isCompleted(TrackDataWrapper trackData) {
        return trackData != null
                && !TextUtils.isEmpty(trackData.getRequestId())
                && !trackData.getRequestMap().isEmpty()
                && !trackData.getResponseMap().isEmpty();
    }

    private boolean isContainTimeStamp(String id, String key) {
        if (id == null) {
            SLogger.e(TAG, "isContainTimeStamp: null dialog id.");
            return false;
        }

        TrackDataWrapper dataWrapper = mTrackMap.get(id);
        if (dataWrapper == null) {
            return false;
        }
        return dataWrapper.isContainTimeStampKey(key);
    }

    /**
     * Returns a string, not a boolean: "true" only when the device id is one of the two fixed
     * evaluation ids, so a null id gives "false".
     */
    private String isInternal() {
        return (mDeviceId == null
                || (!"EVAL-DEVICE-ID".equals(mDeviceId) && !"MONITOR-DEVICE-ID".equals(mDeviceId)))
                ? "false"
                : "true";
    }

    /**
     * Writes the record as JSON to <external files>/track/<requestId>.log and replaces any earlier
     * file with that name; if serialization fails, an empty file is written.
     */
    private void save2file(TrackDataWrapper trackData) {
        String content = "";
        try {
            content = APIUtils.getObjectMapper().writeValueAsString(trackData.getTrackContent());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        File filePath = mContext.getExternalFilesDir("track");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File destFile = new File(filePath, trackData.getRequestId() + ".log");
        SLogger.d(TAG, "save2file: write track into file " + destFile.getAbsolutePath());
        try (FileOutputStream outputStream = new FileOutputStream(destFile)) {
            outputStream.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the four model versions as one JSON object string under "model_version"; if
     * serialization fails, the key is left unset.
     */
    private void saveModelTypes(TrackDataWrapper trackData) {
        HashMap<String, String> modelVersions = new HashMap<>();
        modelVersions.put("ASR", mAsrModelVersion);
        modelVersions.put("REJECTION", mRejectionModelVersion);
        modelVersions.put("NLP", mNlpModelVersion);
        modelVersions.put("TTS", mTtsModelVersion);
        String modelInfo = null;
        try {
            modelInfo = APIUtils.getObjectMapper().writeValueAsString(modelVersions);
        } catch (JsonProcessingException e) {
            SLogger.e(TAG, "saveModelTypes:" + e);
        }
        if (modelInfo != null) {
            trackData.set("model_version", modelInfo);
        }
    }

    /**
     * Runs on the calling thread before the save is queued, so the request type comes from
     * SpeechController's request state at that moment.
     */
    private void saveTrackConfig(TrackDataWrapper trackData) {
        if (mAivsConfig.containsKey("auth.client_id")) {
            trackData.set("app_id_aivs", mAivsConfig.getString("auth.client_id"));
        }

        trackData.set("request_state_type",
                SpeechController.getInstance().getRequestState(trackData.getRequestId()).getRequestType().toString());
    }

    /**
     * All saves go through the single handler thread, so they run one at a time in the order they
     * were posted.
     */
    private void saveTrackData(TrackDataWrapper trackData) {
        saveTrackConfig(trackData);
        // 加入统一的队列处理
        mTrackHandler.post(() -> handleSaveTrackData(trackData, true));
    }

    /**
     * Placeholder values that later instructions and events overwrite; a record that never gets
     * those updates is sent with these defaults.
     */
    private void setDefaultTrackValue(TrackDataWrapper trackData) {
        trackData.set("reject_type", "null"); // 默认值
        trackData.set("online_reject_result", "ACCEPT"); // 默认值是接受
        trackData.set("reject_result", "ACCEPT"); // 默认值是接受
        trackData.set("asr_type", "null"); // 默认值
        trackData.set("final.tts.type", "null"); // 默认值

        String requestOrigin = SpeechController.getInstance().getQueryOrigin();
        if (!TextUtils.isEmpty(requestOrigin)) {
            SLogger.d(TAG, "origin:" + requestOrigin);
            trackData.set("origin", requestOrigin);
        }

        trackData.set("is_vad2", String.valueOf(false));

        // network and network_v2 use equivalent conditions: both are "network_offline" when
        // offline is forced or no network is available, otherwise "network_normal".
        trackData.set("network",
                !mForceOffline && NetworkUtils.isNetworkAvailable(mContext) ? "network_normal" : "network_offline");

        trackData.set("network_v2",
                mForceOffline || !NetworkUtils.isNetworkAvailable(mContext) ? "network_offline" : "network_normal");

        trackData.set("duplex_last_rid", SpeechController.getInstance().getDuplexLastDialogId(trackData.getRequestId()));
    }

    /**
     * Only ASR requests get asr_type. An online answer still counts as offline ASR when the
     * request state has the OnlineNlpWithOfflineAsr flag.
     */
    private void trackAsrType(Object requestId, TrackDataWrapper trackData, boolean isOffline) {
        Object requestType = trackData.get("request_type");
        if (!(requestType instanceof String)) {
            return;
        }

        if ("request_type_asr".equals(requestType)) {
            String controller = isOffline ? "offline" : "online";
            if (requestId instanceof String) {
                boolean offlineAsr = SpeechController.getInstance()
                        .getRequestState((String) requestId)
                        .getFlag(RequestState.Flags.OnlineNlpWithOfflineAsr);
                if (!isOffline && offlineAsr) {
                    // 在线nlp使用了离线asr的结果, asr类型记为离线
                    SLogger.i(TAG, "handleInstruction: online nlp from offline asr.");
                    controller = "offline";
                }
            }
            trackData.set("asr_type", controller);
        } else {
            SLogger.d(TAG, "trackAsrType: not asr request:" + requestType);
        }

    }

    /**
     * Marks the record as cancelled, stores the state machine's current state name and the first
     * cancel time, then saves it, which removes the record from the map.
     */
    private void trackCancelEvent(String requestId) {
        SLogger.d(TAG, "track cancel event, " + requestId);
        if (requestId == null) {
            SLogger.e(TAG, "trackCancelEvent: null dialog id.");
            return;
        }

        TrackDataWrapper dataWrapper = mTrackMap.get(requestId);

        if (dataWrapper == null) {
            return;
        }
        dataWrapper.set("speechrecognizer_cancel", String.valueOf(true));
        String curState = ((RequestState.State) SpeechController.getInstance()
                .getRequestState(requestId)
                .getMachine()
                .getCurrentState())
                .name();
        dataWrapper.set("cur_state", curState);
        trackFirstSpeechTimestamp(requestId, "speech.recognizer.cancel");
        saveTrackData(dataWrapper);
    }

    /**
     * Only General.RequestState contexts with a non-empty origin replace the "origin" value set by
     * setDefaultTrackValue.
     */
    private void trackContextOrigin(TrackDataWrapper trackData, com.xiaomi.ai.api.common.Context context) {
        Object contextPayload = context.getPayload();
        if (!(contextPayload instanceof General.RequestState)) {
            return;
        }
        General.RequestState requestState = (General.RequestState) contextPayload;
        com.xiaomi.common.Optional<String> origin = requestState.getOrigin();
        if (origin != null && origin.isPresent()) {
            String realOrigin = origin.get();
            if (TextUtils.isEmpty(realOrigin)) {
                return;
            }
            SLogger.d(TAG, "context origin:" + realOrigin);
            trackData.set("origin", realOrigin);
        }
    }

    /**
     * request_type is written only once per record, so the first request-type event wins:
     * Recognize followed by Nlp.Request on one id stays "request_type_asr".
     */
    private TrackDataWrapper trackEvent(Event<?> event, TrackDataWrapper trackData) {
        switch (event.getFullName()) {
            case "SpeechRecognizer.Recognize":
                trackData.setTimestamp("speech_recv_asr_recognizer_recognize", System.currentTimeMillis());
                trackAsrRecognizeTimeStamp(trackData.getRequestId());
                trackData.set("duplex", "duplex_off");
                trackRequestType(trackData, "request_type_asr");
                break;
            case "SpeechRecognizer.DuplexRecognizeStarted":
                trackData.setTimestamp("speech_recv_asr_recognizer_duplex_recognize", System.currentTimeMillis());
                trackAsrDuplexRecognizeStartedTimeStamp(trackData.getRequestId());
                trackData.set("duplex", "duplex_on");
                trackData.set("transaction_id", event.getId());
                trackRequestType(trackData, "request_type_asr");
                break;
            case "SpeechRecognizer.Cancel":
                trackCancelEvent(event.getId());
                break;
            case "SpeechSynthesizer.Synthesize":
                trackRequestType(trackData, "request_type_tts");
                trackTtsRequestTimeStamp(trackData.getRequestId());
                break;
            case "Nlp.Request":
            case "Application.CheckAppsFailed":
            case "Alerts.AlertsResult":
                trackRequestType(trackData, "request_type_nlp");
                if ("Nlp.Request".equals(event.getFullName())) {
                    trackNlpRequestTimeStamp(trackData.getRequestId());
                }
                break;
            default:
                // Any other event that NlpController supports is counted as an NLP request and
                // flagged with nlp_supported_event.
                if (mController.getNlpController().isSupportedEvent(event.getFullName())) {
                    trackRequestType(trackData, "request_type_nlp");
                    trackSpeechPoint(event.getId(), "nlp_supported_event", String.valueOf(true));
                }
                break;
        }
        return trackData;
    }

    /**
     * The first FinishAnswer decides nlp_type; later answers on the same record only log the value
     * already stored.
     */
    private void trackNlpType(TrackDataWrapper trackData, boolean isOffline) {
        Object value = trackData.get("nlp_type");
        if (value != null) {
            SLogger.d(TAG, "trackNlpType: is tracked:" + value);
            return;
        }

        String finalValue = isOffline ? "nlp_type_offline" : "nlp_type_online";
        SLogger.d(TAG, "trackNlpType: track nlp type=" + finalValue);
        trackData.set("nlp_type", finalValue);
    }

    /**
     * Keeps the first request type; later calls only log.
     */
    private void trackRequestType(TrackDataWrapper trackData, String value) {
        Object requestType = trackData.get("request_type");
        if (requestType != null) {
            SLogger.d(TAG, "trackRequestType: request type has tracked=" + requestType + ", type=" + value);
            return;
        }

        trackData.set("request_type", value);
    }

    /**
     * Writes the value only when the record lacks the key; a null dialog id or an unknown one does
     * nothing.
     */
    public void putIfNull(String dialogId, String key, String value) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }

        Optional.ofNullable(dialogId)
                .map(mTrackMap::get)
                .ifPresent(trackData -> {
                    if (!trackData.containsKey(key)) {
                        trackData.set(key, value);
                    }
                });
    }

    /**
     * Drops queued saves and stops the thread; saves posted after this never run, so their records
     * are neither sent nor removed.
     */
    public void release() {
        mTrackHandler.removeCallbacksAndMessages(null);
        mTrackHandlerThread.quit();
    }

    /**
     * Writes into an existing record for the event id; this method does not check "track.enable".
     */
    public void set(Event event, String key, String value) {
        String requestId = event.getId();
        if (requestId == null) {
            SLogger.e(TAG, "set: null event id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(requestId);
        if (trackData != null) {
            trackData.set(key, value);
        }
    }

    /**
     * The length goes through the timestamp path under "offline_tts_length", so it lands among the
     * record's timestamps.
     */
    public void traceOfflineTtsLength(String requestId, int length) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }
        handleSpeechTimestamp(requestId, "offline_tts_length", length);
    }

    public void trackDebugInfo(String requestId, String key, Object info) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }

        if (requestId == null) {
            SLogger.e(TAG, "trackDebugInfo: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(requestId);
        if (trackData == null) {
            return;
        }
        trackData.setDebugTrack(key, info);
    }

    /**
     * The info map is built before the record lookup and thrown away when the id has no record.
     */
    public void trackEosInfo(String requestId,
            String source,
            long audioLength,
            boolean isDetect,
            float score,
            boolean isTimeout) {
        if (requestId == null) {
            SLogger.e(TAG, "trackEosInfo: null dialog id.");
            return;
        }

        HashMap<String, Object> eosInfoMap = new HashMap<>();
        eosInfoMap.put("query", source);
        eosInfoMap.put("audio_length", audioLength);
        eosInfoMap.put("score", score);
        if (isDetect) {
            eosInfoMap.put("result", "FINISHED");
        } else {
            eosInfoMap.put("result", "NOT_FINISHED");
        }
        if (!isTimeout) {
            eosInfoMap.put("result", "NULL");
        }
        TrackDataWrapper trackData = mTrackMap.get(requestId);
        if (trackData == null) {
            return;
        }
        trackData.setEosInfo(eosInfoMap);

    }

    /**
     * error_info holds the code and message as a JSON string; the record is saved even if that
     * serialization fails.
     */
    public void trackErrorEvent(String requestId, int code, String message) {
        if (requestId == null) {
            SLogger.e(TAG, "trackErrorEvent: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(requestId);
        if (trackData == null) {
            SLogger.e(TAG, "trackErrorEvent: track data wrapper is null");
            return;
        }
        HashMap<String, Object> errorInfoMap = new HashMap<>();
        errorInfoMap.put("error_code", code);
        errorInfoMap.put("error_message", message);
        try {
            String errorInfo = APIUtils.getObjectMapper().writeValueAsString(errorInfoMap);
            trackData.set("error_info", errorInfo);
        } catch (JsonProcessingException e) {
            SLogger.e(TAG, "trackErrorEvent: " + e);
        }
        saveTrackData(trackData);
    }

    public void trackEventIn(Event<?> event, long timestamp) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }
        handleEventIn(event, timestamp);
    }

    /**
     * Overwrites status and failed_reason on each call; unknown ids are ignored.
     */
    public void trackFinalResult(String dialogId,
            String finalResult,
            String falseRejectReason) {
        if (dialogId == null) {
            SLogger.e(TAG, "trackFinalResult: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(dialogId);
        if (trackData == null) {
            return;
        }

        trackData.set("status", finalResult);
        trackData.set("failed_reason", falseRejectReason);
    }

    /**
     * Records the current time only the first time for this key, so repeated calls keep the
     * earliest value.
     */
    public void trackFirstSpeechTimestamp(String dialogId, String key) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }

        if (!isContainTimeStamp(dialogId, key)) {
            trackSpeechTimestamp(dialogId, key);
        }
    }

    /**
     * Same first-only rule as trackFirstSpeechTimestamp, but with the time the caller supplies.
     */
    public void trackFirstSpeechTimestampAtTime(String dialogId, String key, long timeAt) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }

        if (dialogId == null) {
            SLogger.e(TAG, "trackFirstSpeechTimestampAtTime: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(dialogId);
        if (trackData == null) {
            return;
        }

        if (!isContainTimeStamp(dialogId, key)) {
            trackData.setTimestamp(key, timeAt);
        }
    }

    public void trackInstruction(Instruction<?> instruction) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }
        handleInstruction(instruction);
    }

    /**
     * Each context's string form is collected under the key, and origins from later contexts
     * replace earlier ones.
     */
    public void trackNlpContext(String dialogId,
            String key,
            List<com.xiaomi.ai.api.common.Context> contexts) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }

        if (dialogId == null) {
            SLogger.e(TAG, "trackNlpContext: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(dialogId);
        if (trackData == null) {
            return;
        }
        List<String> contextList = new ArrayList<>();
        contexts.forEach(context -> {
            contextList.add(context.toString());
            trackContextOrigin(trackData, context);
        });
        trackData.setNlpContexts(key, contextList);
    }

    public void trackNlpEdgeTrackInfo(String dialogId, String trackInfo) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }

        if (dialogId == null) {
            SLogger.e(TAG, "trackNlpEdgeTrackInfo: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(dialogId);
        if (trackData == null) {
            return;
        }
        trackData.set("nlp_debug_info", trackInfo);
    }

    public void trackOnlineInstruction(String dialogId, String directiveId) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }

        if (dialogId == null) {
            SLogger.e(TAG, "trackOnlineInstruction: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(dialogId);
        if (trackData == null) {
            return;
        }
        trackData.trackOnlineInstruction(directiveId);
    }

    /**
     * Overwrites post_reject_result with "REJECT" or "ACCEPT" on each call.
     */
    public void trackPostRejectResult(String dialogId, boolean isReject) {
        if (dialogId == null) {
            SLogger.e(TAG, "trackPostRejectResult: null dialog id.");
            return;
        }

        TrackDataWrapper trackData = mTrackMap.get(dialogId);
        if (trackData == null) {
            return;
        }

        if (isReject) {
            trackData.set("post_reject_result", "REJECT");
        } else {
            trackData.set("post_reject_result", "ACCEPT");
        }
    }

    /**
     * The info object is read before the record lookup, so it must be non-null even when the id
     * has no record.
     */
    public void trackRejectInfo(String dialogId,
            String query,
            long audioLength,
            boolean isReject,
            float asrConfidence,
            ResultInfo info) {
        if (dialogId == null) {
            SLogger.e(TAG, "trackRejectInfo: null dialog id.");
            return;
        }

        HashMap<String, Object> rejectInfoMap = new HashMap<>();

        rejectInfoMap.put("query", query);
        rejectInfoMap.put("audio_length", audioLength);
        if (isReject) {
            rejectInfoMap.put("reject_type", "REJECT");
        } else {
            rejectInfoMap.put("reject_type", "ACCEPT");
        }
        rejectInfoMap.put("asr_confidence", asrConfidence);

        rejectInfoMap.put("nbest", info.getNbestList());

        rejectInfoMap.put("gramNbest", info.getGramNbestList());

        rejectInfoMap.put("syllableNbest", info.getSyllableNbestList());

        TrackDataWrapper trackData = mTrackMap.get(dialogId);
        if (trackData == null) {
            return;
        }
        trackData.setRejectInfo(rejectInfoMap);
        if (isReject) {
            trackData.set("pre_reject_result", "REJECT");
        } else {
            trackData.set("pre_reject_result", "ACCEPT");
        }
    }

    public void trackSpeechPoint(String id, String key, String value) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }
        handleSpeechPoint(id, key, value);
    }

    public void trackSpeechTimestamp(String id, String key) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }
        handleSpeechTimestamp(id, key, System.currentTimeMillis());
    }

    /**
     * Adds one more reason to the record's weak-network reasons; null or unknown ids are skipped.
     */
    public void trackWeakNetState(String requestId, String reason) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }
        Optional.ofNullable(requestId)
                .map(mTrackMap::get)
                .ifPresent(trackData -> trackData.addWeakNetReasons(reason));
    }

    public void trackEvent(Event<?> event) {
        if (!mSpeechConfig.getBoolean("track.enable")) {
            return;
        }
        handleEvent(event);
    }

    /**
     * Static mapping: online and weak gives "network_weak", online only gives "network_normal",
     * and offline always gives "network_offline" whatever isWeak is.
     */
    public static String getNetwork(boolean isOnline, boolean isWeak) {
        String result = "";
        if (isOnline) {
            result = isWeak ? "network_weak" : "network_normal";
        } else {
            result = "network_offline";
        }
        SLogger.d(TAG, "getNetwork:" + result);
        return result;
    }

    private void handlePostTrackData(boolean isCompleted) {
        SLogger.d(TAG, "handlePostTrackData");
    }

    /**
     * Events that handleEvent passes on to trackEvent; SpeechRecognizer.Cancel is included even
     * though it does not start a request.
     */
    private boolean isNeededTrack(Event event){
        switch (event.getFullName()){
            case "Nlp.Request":
            case "Application.CheckAppsFailed":
            case "Alerts.AlertsResult":
            case "SpeechRecognizer.Cancel":
            case "SpeechRecognizer.Recognize":
            case "SpeechSynthesizer.Synthesize":
                return true;
            default:
                return false;
        }
    }

    /**
     * Events that may create a new record, whether they arrive through handleEvent or
     * handleEventIn.
     */
    private boolean isRequestStartedEvent(Event<?> event){
        switch (event.getFullName()){
            case "Nlp.Request":
            case "Application.CheckAppsFailed":
            case "Alerts.AlertsResult":
            case "SpeechSynthesizer.Synthesize":
            case "SpeechRecognizer.Recognize":
            case "SpeechRecognizer.DuplexRecognizeStarted":
                return true;
            default:
                return false;
        }
    }

    /**
     * These helpers each name a fixed key and use the first-only rule, so repeated stages keep
     * their earliest time.
     */
    public void trackNlpRequestTimeStamp(String requestId) {
        trackFirstSpeechTimestamp(requestId, "nlp.request");
    }

    public void trackAsrRecognizeTimeStamp(String requestId) {
        trackFirstSpeechTimestamp(requestId, "asr.recognize");
    }

    private void trackTtsRequestTimeStamp(String requestId) {
        trackFirstSpeechTimestamp(requestId, "tts.synthesize");
    }

    public void trackAsrDuplexRecognizeStartedTimeStamp(String requestId) {
        trackFirstSpeechTimestamp(requestId, "asr.duplex.recognize.started");
    }

    /**
     * Each of the following picks an "offline." or "online." key from the flag and records only
     * the first time for it, so one request can hold both channels' times.
     */
    public void trackAsrFirstPartialTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.asr.recv.first.partial" : "online.asr.recv.first.partial");
    }

    public void trackAsrSendFirstBinaryTimeStamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.asr.send.first.binary" : "online.asr.send.first.binary");
    }

    public void trackAsrFirstTextTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.asr.recv.first.text" : "online.asr.recv.first.text");
    }

    public void trackAsrFinalTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.asr.recv.final" : "online.asr.recv.final");
    }

    public void trackAsrVadEndTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.asr.recv.vad.end" : "online.asr.recv.vad.end");
    }

    public void trackAsrTruncationNotificationTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.asr.recv.system.truncation.notification" : "online.asr.recv.system.truncation.notification");
    }

    public void trackDialogFinishTimeStamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.dialog.finish" : "online.dialog.finish");
    }

    public void trackDialogRejectTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.dialog.reject" : "online.dialog.reject");
    }

    public void trackEosFinishTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.eos.finish" : "online.eos.finish");
    }

    public void trackEosStartTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.eos.start" : "online.eos.start");
    }

    public void trackNlpFinishAnswerTimeStamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.nlp.recv.finishanswer" : "online.nlp.recv.finishanswer");
    }

    public void trackNlpFinishTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.nlp.finish" : "online.nlp.finish");
    }

    public void trackNlpSpeechSynthesizerSpeakTimeStamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.nlp.speechsynthesizer.speak" : "online.nlp.speechsynthesizer.speak");
    }

    public void trackNlpStartAnswerTimeStamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.nlp.recv.startanswer" : "online.nlp.recv.startanswer");
    }

    public void trackNlpStartTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.nlp.start" : "online.nlp.start");
    }

    public void trackNlpTimeoutTimeStamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.nlp.timeout" : "online.nlp.timeout");
    }

    public void trackRejectFinishTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.reject.finish" : "online.reject.finish");
    }

    public void trackRejectPostFinishTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.reject.post_finish" : "online.reject.post_finish");
    }

    public void trackRejectPostStartTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.reject.post_start" : "online.reject.post_start");
    }

    public void trackRejectStartTimestamp(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.reject.start" : "online.reject.start");
    }

    /**
     * Stored as a point, not a timestamp, so a later call replaces the channel.
     */
    public void trackFinalNlpChannel(String requestId, boolean isOffline) {
        trackSpeechPoint(requestId, "final.nlp.channel", isOffline ? "offline" : "online");
    }

    public void trackFinalStartTimeStamp(String requestId) {
        trackFirstSpeechTimestamp(requestId, "arbitrator.start");
    }

    public void trackFinalFinishTimeStamp(String requestId) {
        trackFirstSpeechTimestamp(requestId, "arbitrator.finish");
    }

    public void trackAsrStopRequest(String requestId, boolean isOffline) {
        trackFirstSpeechTimestamp(requestId, isOffline ? "offline.asr.stop.request" : "online.asr.stop.request");
    }

    /**
     * Unlike the timestamp helpers, each call replaces the stored final ASR text for that channel.
     */
    public void trackAsrFinal(String requestId, boolean isOffline, String text) {
        trackSpeechPoint(requestId, isOffline ? "offline.asr.final" : "online.asr.final", text);
    }

    /**
     * Uses the caller's time, first-only per channel key.
     */
    public void trackAsrFinalSpeakFinishTimeStamp(String requestId, boolean isOffline, long timeAt) {
        trackFirstSpeechTimestampAtTime(requestId, isOffline ? "offline.asr.recv.final.speak.finish" : "online.asr.recv.final.speak.finish", timeAt);
    }
}
