/*
 * Lists the phone-call intents, each with a wire name and a dialog status kept as a plain string.
 * Each status is "FINISH" or "PROCESSING", which match DialogStatus constant names exactly, so
 * DialogStatus.fromString turns getDialogStatus into its enum. No intent here uses FOLLOWUP.
 */
package com.xiaomi.ai.domain.phoneCall.common.intent;

public enum IntentEnum {
    ANSWER("ANSWER","FINISH"),
    CALL("CALL","PROCESSING"),
    HANGUP("HANGUP","FINISH"),
    PLAY_RECENT_ANSWERED_CALLS("PLAY_RECENT_ANSWERED_CALLS","PROCESSING"),
    PLAY_RECENT_INCOMING_CALLS("PLAY_RECENT_INCOMING_CALLS","FINISH"),
    PLAY_RECENT_MISSED_CALLS("PLAY_RECENT_MISSED_CALLS","FINISH"),
    PLAY_RECENT_OUTGOING_CALLS("PLAY_RECENT_OUTGOING_CALLS","FINISH"),
    SEARCH_CONTACT("SEARCH_CONTACT","PROCESSING"),
    SEND_MESSAGE("SEND_MESSAGE","PROCESSING"),
    VIEW_ALL_CALLS("VIEW_ALL_CALLS","FINISH"),
    VIEW_MISSED_CALLS("VIEW_MISSED_CALLS","FINISH"),
    VIEW_OUTGOING_CALLS("VIEW_OUTGOING_CALLS","FINISH"),
    VIEW_INCOMING_CALLS("VIEW_INCOMING_CALLS","FINISH"),
    VIDEO_CALL("VIDEO_CALL","FINISH"),
    VOICE_CALL("VOICE_CALL","FINISH"),
    /**
     * BLACK is the only constant whose text differs from its constant name: it is lower-case
     * "black", so a case-sensitive comparison with "BLACK" does not match it.
     */
    BLACK("black","FINISH"),
    REDIAL("REDIAL","PROCESSING"),
    REFRESH("REFRESH","FINISH"),
    VIEW_ADDRESS_LIST("VIEW_ADDRESS_LIST","FINISH"),
    SAVE_RELATIVE_NAME("SAVE_RELATIVE_NAME","PROCESSING"),
    YES("YES","FINISH"),
    NO("NO","FINISH"),
    ORDER("ORDER","PROCESSING")

   ;
    public String intentName;
    /**
     * Held as a String rather than a DialogStatus.
     */
    public String dialogStatus;

    IntentEnum(String intentName,String status) {
        this.intentName = intentName;
        this.dialogStatus=status;
    }
    public String getDialogStatus(){
        return dialogStatus;
    }

    public String getText() {
        return this.intentName;
    }
}
