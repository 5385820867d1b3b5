package com.xiaomi.ai.dialog.common;

public enum DialogAct {

    /*Task related*/
    INFORM,             //inform a value
    REQUEST,            //request a slot
    SELECT,             //askIntent two values
    CONFIRM,            //confirm a slot
    AFFIRM,             //affirm
    DENY,               //deny
    NEGATE,             //why and what
    INVOKE,             //invoke api
    API_SUCCESS,        //api call succeeded
    CANCEL,             // cancel task
    CLOSE,              //task finished
    EXIT,               //user want exit vui
    UNKNOWN;

    /**
     * Matching is exact and case-sensitive. A null, empty or unknown name maps to UNKNOWN instead
     * of throwing.
     */
    public static DialogAct fromString(String st) {
        for (DialogAct status : DialogAct.values()) {
            if (status.name().equals(st)) {
                return status;
            }
        }

        return UNKNOWN;
    }
}
