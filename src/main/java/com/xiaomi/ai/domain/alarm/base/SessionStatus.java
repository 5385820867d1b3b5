package com.xiaomi.ai.domain.alarm.base;

/**
 * session status
 */
public enum SessionStatus {
    START, // begin

    SINGLE_DIALOG, // single dialog session
    MULTI_DIALOG_PROCESSING, // multi dialog processing
    MULTI_DIALOG_SINGLE_FINISH, // multi dialog single finish
    MULTI_DIALOG_ASK_PROCESSING, //multi dialog ask processing
    MULTI_DIALOG_NORMAL_FINISH, //multi dialog normal finish
    MULTI_DIALOG_ASK_FINISH,// multi dialog ask finish

    ;

    /**
     * SINGLE_DIALOG counts as finished. START, the processing states and null do not.
     */
    public static boolean isFinishState(SessionStatus status) {
        return (status == SINGLE_DIALOG ||
                status == MULTI_DIALOG_SINGLE_FINISH ||
                status == MULTI_DIALOG_NORMAL_FINISH ||
                status == MULTI_DIALOG_ASK_FINISH);
    }
}
