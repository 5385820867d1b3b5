/*
 * Names of the system APIs used in the relative-name flow, with a case-insensitive lookup by API
 * name.
 */
package com.xiaomi.ai.domain.phoneCall.common.multiturn;

public enum SystemApiEnum {
    REQUEST_RELATIVE_NAME("requestRelativeName"),
    SELECT_RELATIVE_CONTACTS("selectRelativeContacts"),
    SAVE_RELATIVE_NAME("saveRelativeName");

    public String api;

    SystemApiEnum(String api) {
        this.api = api;
    }

    public String getText(){
        return api;
    }

    public static SystemApiEnum fromString(String text){
        for(SystemApiEnum b: SystemApiEnum.values()){
            if(b.getText().equalsIgnoreCase(text)){
                return b;
            }
        }
        return null;
    }

    /**
     * Compares the text against all three constants, so it is true exactly when fromString(text)
     * would be non-null; null text gives false.
     */
    public static boolean isRelative(String text){
            return  (REQUEST_RELATIVE_NAME.getText().equalsIgnoreCase(text)) ||(SELECT_RELATIVE_CONTACTS.getText().equalsIgnoreCase(text))||(SAVE_RELATIVE_NAME.getText().equalsIgnoreCase(text));
    }
}
