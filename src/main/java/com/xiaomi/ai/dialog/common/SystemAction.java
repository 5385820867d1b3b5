/*
 * One system move in a turn: a dialog act plus the data it needs. That data covers requested
 * slots, the intent being confirmed, slot values to convey, and the call, code and JSON result of
 * an API invocation. Every constructor ends in the two-argument one, which fills the other fields
 * with empty strings, an empty list and an empty JsonObject, so a new action's getters don't
 * return null. isAsk groups SELECT, REQUEST and CONFIRM as moves that put a question to the user.
 */
package com.xiaomi.ai.dialog.common;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//表示系统一个单一的动作 {"dialog_act": "Confirm?Intent=AddReminder()"}
public class SystemAction {
    /**
     * The acts that isAsk treats as questions.
     */
    private static final Set<DialogAct> ASK_DIALOG_ACTS = new HashSet<>(Arrays.asList(
            DialogAct.SELECT, DialogAct.REQUEST, DialogAct.CONFIRM));

    private DialogAct act;//系统动作类型
    private List<String> requestSlots;//request slot系统动作使用
    private String confirmIntent;//在confirm的intent值
    private List<SlotValue> slotValues;//记录给一个slot的回复内容

    private String apiCall;
    private String apiCode;
    private JsonObject apiResult;

    /**
     * The slot list is stored by reference.
     */
    public SystemAction(DialogAct act, List<SlotValue> slotValues) {
        this.act = act;
        this.requestSlots = new ArrayList<>();
        this.confirmIntent = "";
        this.slotValues = slotValues;
        this.apiCall = "";
        this.apiCode = "";
        this.apiResult = new JsonObject();
    }

    /**
     * Equality covers act, requested slots, confirm intent and slot values, but not the API
     * fields, so two INVOKE actions with different results compare equal. Slot lists are compared
     * in order through SlotValue.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SystemAction)) {
            return false;
        }

        SystemAction rhs = (SystemAction) obj;
        return act == rhs.act && requestSlots.equals(rhs.requestSlots)
                && confirmIntent.equals(rhs.confirmIntent) && slotValues.equals(rhs.slotValues);
    }

    public SystemAction(DialogAct dialogAct) {
        this(dialogAct, new ArrayList<>());
    }

    /**
     * Defaults to INFORM with an empty payload.
     */
    public SystemAction() {
        this(DialogAct.INFORM);
    }

    public DialogAct getAct() {
        return act;
    }

    public String getApiCall() {
        return apiCall;
    }

    public String getApiCode() {
        return apiCode;
    }

    public JsonObject getApiResult() {
        return apiResult;
    }

    public String getConfirmIntent() {
        return confirmIntent;
    }

    public List<String> getRequestSlots() {
        return requestSlots;
    }

    public List<SlotValue> getSlotValues() {
        return slotValues;
    }

    public boolean isAsk() {
        return ASK_DIALOG_ACTS.contains(act);
    }

    public void setAct(DialogAct act) {
        this.act = act;
    }

    public void setApiCall(String apiCall) {
        this.apiCall = apiCall;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public void setApiResult(JsonObject apiResult) {
        this.apiResult = apiResult;
    }

    public void setConfirmIntent(String confirmIntent) {
        this.confirmIntent = confirmIntent;
    }

    public void setRequestSlots(List<String> requestSlots) {
        this.requestSlots = requestSlots;
    }

    public void setSlotValues(List<SlotValue> slotValues) {
        this.slotValues = slotValues;
    }
}
