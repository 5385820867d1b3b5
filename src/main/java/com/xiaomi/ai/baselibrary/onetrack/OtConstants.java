/*
 * Collects the string keys and values for the app's OneTrack events. Each event has an EVENT_NAME_
 * constant and a matching TIP_ constant, and OneTrackHelper stores the tip under OT_PARAMS_TIP.
 * Parameter keys and their allowed values are grouped after the event they belong to. The strings
 * are uploaded as written, so editing one changes what is recorded for that event or field.
 */
package com.xiaomi.ai.baselibrary.onetrack;

// OneTrack 上传的常量
public class OtConstants {

    //
    // 所有事件都以此 key 上传 tip
    //
    public static final String OT_PARAMS_TIP = "tip";

    // 设备号
    public static String KEY_DEVICE_ID = "deviceId";

    //事件一:模型下载量统计
    public static final String EVENT_NAME_MODEL_DOWNLOAD = "xaee_model_download";
    /**
     * Tip for EVENT_NAME_MODEL_DOWNLOAD; each TIP_ constant below pairs with the EVENT_NAME_
     * constant declared just above it.
     */
    public static final String TIP_MODEL_DOWNLOAD = "938.0.0.0.24089";

    //公共属性:
    public static final String KEY_TIME_STAMP = "xaee_time_stamp"; //时间戳

    //发送event含属性:
    public static final String KEY_FUNCTION_DOWNLOAD_VERSION = "xaee_function_download_version"; // 功能控制版本
    /**
     * Event-specific keys all start with xaee_, like the event names, unlike the shared tip and
     * deviceId keys.
     */
    public static final String KEY_FUNCTION_DOWNLOAD_MENU_VERSION = "xaee_function_download_menu_version"; // 功能模块菜单
    /**
     * TTS, ASR and NLP keep upper case inside these key strings, while menu and reject are lower
     * case; the exact spelling is what gets uploaded.
     */
    public static final String KEY_MODEL_DOWNLOAD_TTS_VERSION = "xaee_model_download_TTS_version"; // 语音合成版本
    public static final String KEY_MODEL_DOWNLOAD_ASR_VERSION = "xaee_model_download_ASR_version"; // ASR版本
    public static final String KEY_MODEL_DOWNLOAD_NLP_VERSION = "xaee_model_download_NLP_version"; // NLP版本
    public static final String KEY_MODEL_DOWNLOAD_MENU_VERSION = "xaee_model_download_menu_version"; // MENU版本
    public static final String KEY_MODEL_DOWNLOAD_REJECT_VERSION = "xaee_model_download_reject_version"; // 非唤醒版本
    /**
     * Download result, fail reason and elapsed time are separate keys; the fail reason's values
     * are the VALUE_FAIL_REASON_ group below.
     */
    public static final String KEY_MODEL_DOWNLOAD_RESULT = "xaee_model_download_result"; // 下载结果
    public static final String KEY_MODEL_DOWNLOAD_FAIL_REASON = "xaee_model_download_fail_reason"; // 下载失败原因
    public static final String KEY_MODEL_DOWNLOAD_ELAPSED_TIME = "xaee_model_download_elapsed_time"; // 下载耗时
    public static final String KEY_DOWNLOAD_MODEL_NAME = "xaee_download_model_name"; // 下载模型的名字
    /**
     * The VALUE_MODEL_DOWNLOAD_WAY_ group below holds the four way strings declared for this key.
     */
    public static final String KEY_DOWNLOAD_WAY = "xaee_download_way"; // 下载方式
    public static final String KEY_DOWNLOAD_NETWORK = "xaee_download_network"; // 是否WiFi网络
    /**
     * The retry count is declared only as a key, with no value constants, so callers supply the
     * number themselves.
     */
    public static final String KEY_DOWNLOAD_RETRY_COUNT = "xaee_download_retry_count"; // 重试次数
    //fail reason
    public static final String VALUE_FAIL_REASON_REQUEST_EXCEPTION = "requestException";
    public static final String VALUE_FAIL_REASON_RESPONSE_EXCEPTION = "responseException";
    public static final String VALUE_FAIL_REASON_RESPONSE_EMPTY = "responseEmpty";
    public static final String VALUE_FAIL_REASON_JSON_EXCEPTION = "jsonException";
    public static final String VALUE_FAIL_REASON_PARAMETER_EXCEPTION = "parameterException";
    public static final String VALUE_FAIL_REASON_MENU_NOT_FOUND = "menuNotFound";
    public static final String VALUE_FAIL_REASON_MENU_CONTENT_EMPTY = "menuContentEmpty";
    public static final String VALUE_FAIL_REASON_NEW_MODEL_EXCEPTION = "newModelException";
    public static final String VALUE_FAIL_REASON_MENU_DOWNLOAD_FAIL = "menuDownloadFail";
    public static final String VALUE_FAIL_REASON_MODEL_DOWNLOAD_FAIL = "modelDownloadFail";
    public static final String VALUE_FAIL_REASON_MODEL_COPY_FAIL = "modelCopyFail";
    public static final String VALUE_FAIL_REASON_CANCEL = "cancelDownload";
    /**
     * From here on, the reason strings start with a capital letter (UnzipResourcesEmpty), while
     * the earlier ones start lower case (requestException); because values are uploaded as
     * written, the casing is part of the recorded value.
     */
    public static final String VALUE_FAIL_REASON_UNZIP_RESOURCES_EMPTY = "UnzipResourcesEmpty";
    public static final String VALUE_FAIL_REASON_RENAME_RESOURCES_EMPTY = "RenameResourcesEmpty";
    public static final String VALUE_FAIL_REASON_RENAME_FAIL = "RenameFail";
    public static final String VALUE_FAIL_REASON_MD5_RESOURCES_EMPTY = "MD5ResourcesEmpty";
    public static final String VALUE_FAIL_REASON_NETWORK_SWITCH_FAIL = "NetworkSwitchFail";
    public static final String VALUE_FAIL_REASON_LABEL_MODEL = "model";
    public static final String VALUE_FAIL_REASON_LABEL_MENU = "menu";
    // download way
    public static final String VALUE_MODEL_DOWNLOAD_WAY_WIFI_CONNECTION = "wifiConnection";
    public static final String VALUE_MODEL_DOWNLOAD_WAY_SILENT_UPDATE = "silentUpdate";
    public static final String VALUE_MODEL_DOWNLOAD_WAY_INITIATIVE_DOWNLOAD = "initiativeDownload";
    public static final String VALUE_MODEL_DOWNLOAD_WAY_QUERY = "query";

    //事件二:菜单下载统计
    public static final String EVENT_NAME_MENU_DOWNLOAD = "xaee_menu_download";
    /**
     * Tip for EVENT_NAME_MENU_DOWNLOAD; the only key declared in this section is KEY_CTA_STATE.
     */
    public static final String TIP_MENU_DOWNLOAD = "938.0.0.0.24090";

    // 发送event含属性
    public static final String KEY_CTA_STATE = "xaee_cta_state"; //cta状态


    //事件三:离线离线模型接口调用结果统计
    public static final String EVENT_NAME_INTERFACE_NAME = "xaee_interface_trigger";
    public static final String TIP_INTERFACE_NAME = "938.0.0.0.24091";

    // 发送event属性
    public static final String KEY_INTERFACE_NAME = "xaee_interface_name"; // 接口名称
    /**
     * The result constants in this section are the strings "true", "false" and "NONE", so a result
     * is stored as text rather than as a boolean.
     */
    public static final String KEY_INTERFACE_RESULT = "xaee_interface_result"; //接口调用结果
    public static final String KEY_REASON = "xaee_reason";
    public static final String VALUE_RESULT_NONE = "NONE";
    //接口名称
    public static final String VALUE_INTERFACE_NAME_SET_CALLBACK = "setCallback"; // 回调
    public static final String VALUE_INTERFACE_NAME_MODEL_WHETHER_EXIST = "modelWhetherExist"; // 模型是否存在
    public static final String VALUE_INTERFACE_NAME_CHECK_UPDATE = "checkUpdate"; // 检查更新
    /**
     * The uploaded string is checkModelNeedDownloadSize, which is longer than the constant name,
     * so any search for the value must use the string itself.
     */
    public static final String VALUE_INTERFACE_NAME_CHECK_NEED_DOWNLOAD_SIZE = "checkModelNeedDownloadSize"; // 所需要语言大小
    public static final String VALUE_INTERFACE_NAME_START = "start"; // 启动问答（传回调对象）
    public static final String VALUE_INTERFACE_NAME_SUSPEND = "suspend"; // 暂停
    public static final String VALUE_INTERFACE_NAME_STOP = "stop"; // 停止
    public static final String VALUE_INTERFACE_NAME_CONTINUE = "continue"; // 继续
    // 返回值
    public static final String VALUE_RESULT_TRUE = "true";
    public static final String VALUE_RESULT_FALSE = "false";


    //事件四:语音引擎三种模型删除量统计
    public static final String EVENT_NAME_MODEL_DELETE = "xaee_model_delete";
    public static final String TIP_MODEL_DELETE = "938.0.0.0.24092";


    // 发送event含属性
    public static final String KEY_MODEL_DELETE_TYPE = "xaee_model_delete_type";  // 事件标签
    //事件标签(2)
    public static final String VALUE_MODEL_DELETE_TYPE_OFFLINE_MODEL = "offline_model";
    /**
     * Two delete types are declared, offline_model and function_control; they use snake case,
     * unlike most other values in this class.
     */
    public static final String VALUE_MODEL_DELETE_TYPE_FUNCTION_CONTROL = "function_control";


    //事件五:开机完成时是否需要静默更新统计
    public static final String EVENT_NAME_SILENT_UPDATE = "xaee_silent_update";
    public static final String TIP_SILENT_UPDATE = "938.0.0.0.24093";

    // 发送event属性
    public static final String KEY_WHETHER_NEED_UPDATE = "xaee_whether_need_update"; // 命令
    //命令
    public static final String VALUE_JOB_SCHEDULE_CTA_UNAUTHORIZED = "1";
    /**
     * Silent-update reasons are the text digits "1" through "9" rather than words, so the digit is
     * the recorded value, and each constant name states its case.
     */
    public static final String VALUE_JOB_SCHEDULE_RUN_MEMORY_LESS_THAN_12GB = "2";
    public static final String VALUE_JOB_SCHEDULE_MOBILE_MEMORY_LESS_THAN_5GB = "3";
    public static final String VALUE_JOB_SCHEDULE_WHETHER_USER_ACTIVELY_DELETE_MODEL = "4"; // 用户是否主动删除模型
    public static final String VALUE_JOB_SCHEDULE_MODEL_DONT_NEED_UPDATE = "5";
    public static final String VALUE_JOB_SCHEDULE_OTHER = "6";
    public static final String VALUE_JOB_SCHEDULE_OFFLINE_MODEL_NOT_EXIST = "7";
    public static final String VALUE_JOB_SCHEDULE_SECURITY_CENTER_CAN_NOT_ALLOW_CONNECT_NETWORK = "8";
    public static final String VALUE_JOB_SCHEDULE_SYNCHRONIZATION_TIME_IS_NOT_REACHED = "9";


    // 6. 开机完成后保证静默更新任务不会被杀
    public static final String EVENT_NAME_BOOT_COMPLETED_GUARANTEED = "xaee_boot_completed_guaranteed";
    /**
     * Tip for the boot-completed event; the four VALUE_BOOT_COMPLETED_ strings below are its
     * messages, and no key constant is declared for them.
     */
    public static final String TIP_BOOT_COMPLETED_GUARANTEED = "938.0.0.0.24619";

    // 信息
    public static final String VALUE_BOOT_COMPLETED_KEEP_ALIVE_ENABLE = "keepAliveEnable"; // 设置保活成功
    public static final String VALUE_BOOT_COMPLETED_KEEP_ALIVE_DISABLE = "keepAliveDisable"; // 设置保活失败
    public static final String VALUE_BOOT_COMPLETED_MODEL_NOT_DELETE = "modelNotDelete"; // 模型未被删除
    public static final String VALUE_BOOT_COMPLETED_JOB_SCHEDULE_EXIST = "jobScheduleExist"; // 已存在 JobSchedule


    // 7. personalization function download
    public static final String EVENT_NAME_FUNCTION_CONTROL_DOWNLOAD = "xaee_function_control_download";
    /**
     * Function control has three events here, download, menu download and trigger, each with its
     * own tip; only the menu download declares a key.
     */
    public static final String TIP_FUNCTION_CONTROL_DOWNLOAD = "938.0.0.0.25709";

    // function control menu download
    public static final String EVENT_NAME_FUNCTION_CONTROL_MENU_DOWNLOAD = "xaee_function_control_menu_download";
    public static final String TIP_FUNCTION_CONTROL_MENU_DOWNLOAD = "938.0.0.0.25708";

    // 发送 event 属性
    public static final String KEY_FUNCTION_CONTROL_MENU_CONTENT = "xaee_function_control_menu_content";

    // function control trigger
    public static final String EVENT_NAME_FUNCTION_CONTROL_TRIGGER = "xaee_function_control_trigger";
    public static final String TIP_FUNCTION_CONTROL_TRIGGER = "938.0.0.0.25707";

    // authentication result
    public static final String EVENT_NAME_AUTHENTICATION_RESULT = "xaee_authentication_result";
    /**
     * Tip for EVENT_NAME_AUTHENTICATION_RESULT, the last event; no keys or values are declared for
     * it.
     */
    public static final String TIP_AUTHENTICATION_RESULT = "938.0.0.0.24610";
}
