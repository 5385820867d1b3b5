/*
 * Flat set of underscore-style strings, unlike the dotted keys in TrackConstants, kept in a final
 * class with a private constructor so it works only as a namespace of constants. Some names are
 * keys and others are fixed values that pair with them, such as the ASR_TYPE_ and REJECT_TYPE_
 * words. DEVICE_ID, MIAI_VERSION, ENGINE_MODEL and TIP equal the "device_id", "miai_ver",
 * "engine_model" and "tip" literals that SpeechDataTracker writes directly, so renaming one side
 * breaks the match.
 */
package com.xiaomi.ai.offline.track;

public final class TrackConsts {
    public static final String APP_ID_AIVS = "app_id_aivs";
    public static final String APP_VERSION = "app_version";
    public static final String ASR_FINAL = "asr_final";
    public static final String ASR_PARTIAL_TYPE = "asr_partial_type";
    public static final String ASR_TYPE = "asr_type";
    /**
     * "offline" and "online" here are the same text as OFFLINE, ONLINE and the REJECT_TYPE_ pair,
     * so an equals check on a string cannot tell which constant produced it.
     */
    public static final String ASR_TYPE_OFFLINE = "offline";
    public static final String ASR_TYPE_ONLINE = "online";
    public static final String CONTEXT_OFFLINE = "context_offline";
    public static final String CUR_STATE = "cur_state";
    public static final String DETECT_WEAK_NET = "detect_weak_net";
    public static final String DETECT_WEAK_NET_ASR = "detect_weak_net_asr";
    public static final String DETECT_WEAK_NET_NLP = "detect_weak_net_nlp";
    public static final String DETECT_WEAK_NET_TTS = "detect_weak_net_tts";
    public static final String DEVICE_ID = "device_id";
    public static final String DIALOG_STATE = "dialog_state";
    public static final String DIALOG_STATUS = "dialog_status";
    public static final String DUPLEX_LAST_RID = "duplex_last_rid";
    /**
     * The key is "duplex", while its two values append "_on" and "_off" to that word.
     */
    public static final String DUPLEX_MODE = "duplex";
    public static final String DUPLEX_MODE_OFF = "duplex_off";
    public static final String DUPLEX_MODE_ON = "duplex_on";
    public static final String ENGINE_ID = "engine_id";
    public static final String ENGINE_MODEL = "engine_model";
    public static final String EOS_INFOS = "eos_infos";
    /**
     * The value is plain "score", without the eos wording its name has, so it shares text with any
     * other "score" key placed in the same map.
     */
    public static final String EOS_SCORE = "score";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_INFO = "error_info";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String FAILED_REASON = "failed_reason";
    public static final String INSTRUCTIONS = "instructions";
    public static final String INTENT_RELATION = "intent_relation";
    /**
     * The only camel case value, "isInternal"; key matching is case-sensitive, so "is_internal"
     * would not match.
     */
    public static final String IS_INTERNAL = "isInternal";
    public static final String IS_VAD2 = "is_vad2";
    public static final String MIAI_VERSION = "miai_ver";
    public static final String MODEL_VERSION = "model_version";
    public static final String NETWORK = "network";
    /**
     * The three network states share the "network_" prefix with NETWORK and NETWORK_V2, so a
     * prefix test on "network" also matches those two keys.
     */
    public static final String NETWORK_NORMAL = "network_normal";
    public static final String NETWORK_OFFLINE = "network_offline";
    public static final String NETWORK_V2 = "network_v2";
    public static final String NETWORK_WEAK = "network_weak";
    public static final String NLP_DEBUG_INFO = "nlp_debug_info";
    public static final String NLP_EDGE_DOMAIN = "nlp_edge_domain";
    public static final String NLP_EDGE_INTENTS = "nlp_edge_intents";
    public static final String NLP_EDGE_RESOLVE_RESULT = "nlp_edge_resolve_result";
    public static final String NLP_SUPPORTED_EVENT = "nlp_supported_event";
    public static final String NLP_TYPE = "nlp_type";
    public static final String NLP_TYPE_OFFLINE = "nlp_type_offline";
    public static final String NLP_TYPE_ONLINE = "nlp_type_online";
    public static final String OFFLINE = "offline";
    public static final String OFFLINE_INSTRUCTIONS = "offline_instructions";
    public static final String OFFLINE_NLP_INFO = "offline_nlp_info";
    public static final String OFFLINE_TTS_LENGTH = "offline_tts_length";
    public static final String ONLINE = "online";
    public static final String ONLINE_ASR_LOSS = "online_asr_loss";
    public static final String ONLINE_INSTRUCTIONS = "online_instructions";
    public static final String ONLINE_NLP_REQ_TIMEOUT = "online_nlp_req_timeout";
    public static final String ONLINE_NLP_TTS_TIMEOUT = "online_nlp_tts_timeout";
    public static final String ONLINE_REJECT_RESULT = "online_reject_result";
    public static final String ONLINE_TTS_REQ_TIMEOUT = "online_tts_req_timeout";
    public static final String ORIGIN = "origin";
    public static final String OTHER_INFOS = "other_infos";
    public static final String POST_REJECT_RESULT = "post_reject_result";
    public static final String PRE_REJECT_RESULT = "pre_reject_result";
    public static final String REASON_NLP_NULL = "reason_nlp_null";
    public static final String REASON_NLP_TIMEOUT = "reason_nlp_timeout";
    public static final String REJECT = "reject";
    public static final String REJECT_DEBUG_INFO = "reject_debug_info";
    public static final String REJECT_INFOS = "reject_infos";
    public static final String REJECT_RESULT = "reject_result";
    /**
     * The results are upper case, "ACCEPT" and "REJECT"; because comparison is case-sensitive,
     * REJECT_RESULT_REJECT is not equal to REJECT, which is "reject".
     */
    public static final String REJECT_RESULT_ACCEPT = "ACCEPT";
    public static final String REJECT_RESULT_REJECT = "REJECT";
    public static final String REJECT_SOURCE = "reject_source";
    public static final String REJECT_TYPE = "reject_type";
    /**
     * The literal text "null", the same as TYPE_NULL. It is a non-null four-letter string, so a
     * null-reference check does not catch it.
     */
    public static final String REJECT_TYPE_NULL = "null";
    public static final String REJECT_TYPE_OFFLINE = "offline";
    public static final String REJECT_TYPE_ONLINE = "online";
    public static final String REQUEST_ID = "request_id";
    public static final String REQUEST_INFOS = "request_infos";
    public static final String REQUEST_STATE_TYPE = "request_state_type";
    public static final String REQUEST_TYPE = "request_type";
    public static final String REQUEST_TYPE_ASR = "request_type_asr";
    public static final String REQUEST_TYPE_NLP = "request_type_nlp";
    public static final String REQUEST_TYPE_TTS = "request_type_tts";
    public static final String RESPONSE_INFOS = "response_infos";
    public static final String SPEECHRECOGNIZER_CANCEL = "speechrecognizer_cancel";
    public static final String STATUS = "status";
    public static final String STATUS_FAIL = "fail";
    public static final String SYNTHESIZER_SPEAK_TEXT = "synthesizer_speak_text";
    public static final String TEMPLATE_TOAST_TEXT = "template_toast_text";
    /**
     * The value "timer_pcm" carries no "interval" wording, so search by value when tracing this
     * key.
     */
    public static final String TIMER_PCM_INTERVAL = "timer_pcm";
    /**
     * These values start with "speech_offline_" or "speech_online_", which sets them apart from
     * the sdk_ and plain speech_ timestamps below.
     */
    public static final String TIMESTAMP_OFFLINE_FIRST_PACKET = "speech_offline_tts_first_packet";
    public static final String TIMESTAMP_OFFLINE_NLP_START = "speech_offline_nlp_start";
    public static final String TIMESTAMP_OFFLINE_RECV_NLP_RESULT = "speech_offline_recv_nlp_result";
    public static final String TIMESTAMP_OFFLINE_TTS_FINISH = "speech_offline_tts_finish";
    public static final String TIMESTAMP_OFFLINE_TTS_START = "speech_offline_tts_start";
    public static final String TIMESTAMP_ONLINE_NLP_START = "speech_online_nlp_start";
    public static final String TIMESTAMP_ONLINE_RECV_NLP_RESULT = "speech_online_recv_nlp_result";
    public static final String TIMESTAMP_ONLINE_TTS_FINISH = "speech_online_tts_finish";
    public static final String TIMESTAMP_ONLINE_TTS_START = "speech_online_tts_start";
    /**
     * The two SDK keys start with "sdk_send_" and the two that follow start with "speech_recv_",
     * so the send and receive times of the same recognize step get distinct keys.
     */
    public static final String TIMESTAMP_SDK_SEND_ASR_BEGIN = "sdk_send_asr_recognizer_recognize";
    public static final String TIMESTAMP_SDK_SEND_ASR_DUPLEX_BEGIN = "sdk_send_asr_recognizer_duplex_recognize";
    public static final String TIMESTAMP_SPEECH_RECV_ASR_BEGIN = "speech_recv_asr_recognizer_recognize";
    public static final String TIMESTAMP_SPEECH_RECV_ASR_DUPLEX_BEGIN = "speech_recv_asr_recognizer_duplex_recognize";
    public static final String TIMESTAMP_SPEECH_REJECT_FINISH = "speech_reject_finish";
    public static final String TIMESTAMP_SPEECH_REJECT_START = "speech_reject_start";
    public static final String TIMESTAMP_SPEECH_SEND_ASR_FINAL = "speech_send_asr_final";
    public static final String TIMESTAMP_SPEECH_SEND_ASR_FIRST_PARTIAL = "speech_send_asr_first_partial";
    public static final String TIMESTAMP_SPEECH_SEND_ASR_SUSPECT_PARTIAL = "speech_send_asr_suspect_partial";
    public static final String TIMESTAMP_SPEECH_SEND_DIALOG_FINISH = "speech_send_dialog_finish";
    public static final String TIMESTAMP_SPEECH_SEND_FINISH_SPEAK_STREAM = "speech_send_tts_finish_speak_stream";
    public static final String TIMESTAMP_SPEECH_SEND_NLP_FINISH_ANSWER = "speech_send_nlp_finish_answer";
    public static final String TIMESTAMP_SPEECH_SEND_NLP_START_ANSWER = "speech_send_nlp_start_answer";
    public static final String TIMESTAMP_SPEECH_SEND_SYNTHESIZER_SPEAK_STREAM = "speech_send_synthesizer_speak_stream";
    public static final String TIMESTAMP_SPEECH_SEND_SYNTHESIZER_SPEAK_URL = "speech_send_synthesizer_speak_url";
    public static final String TIMESTAMP_SPEECH_SEND_TTS_FIRST_AUDIO = "speech_send_tts_first_audio";
    public static final String TIP = "tip";
    public static final String TRANSACTION_ID = "transaction_id";
    public static final String TYPE_NULL = "null";
    public static final String VAD_END_NO_PARTIAL = "vad_end_no_partial";
    public static final String WEAK_NET_REASON = "weak_net_reason";

    /**
     * Private and empty, so the class cannot be instantiated from outside; use its constants
     * statically.
     */
    private TrackConsts() {
    }
}
