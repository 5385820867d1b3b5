/*
 * Describes one on-screen control that ContextUtils extracts from the request context: its
 * displayed texts, button intent and other attributes. LookTalkParser reads only texts and
 * buttonIntent; the remaining fields are carried as plain data.
 */
package com.xiaomi.ai.eos.lookTalk;

import java.util.List;

public class LookTalkItem {
    /**
     * Boxed Boolean, so it may be null when unset, unlike the primitive number, which defaults to
     * 0.
     */
    private Boolean accessibility;
    /**
     * Looked up in LookTalkParser's fixed intent table when no text of this item matches the
     * query.
     */
    private String buttonIntent;
    private String controlType;
    private int number;
    private List<String> operations;
    private String textMatchMethod;
    /**
     * Compared by exact equality with the query or with the query plus the "#S#" suffix; a null or
     * empty list skips the text check.
     */
    private List<String> texts;

    public Boolean getAccessibility() {
        return accessibility;
    }

    public String getButtonIntent() {
        return buttonIntent;
    }

    public String getControlType() {
        return controlType;
    }

    public int getNumber() {
        return number;
    }

    public List<String> getOperations() {
        return operations;
    }

    public String getTextMatchMethod() {
        return textMatchMethod;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setAccessibility(Boolean accessibility) {
        this.accessibility = accessibility;
    }

    public void setButtonIntent(String buttonIntent) {
        this.buttonIntent = buttonIntent;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public void setTextMatchMethod(String textMatchMethod) {
        this.textMatchMethod = textMatchMethod;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }
}
