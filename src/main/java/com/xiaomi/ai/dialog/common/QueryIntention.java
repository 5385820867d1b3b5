/*
 * Parsed meaning of a user query: domain, intent, dialog act, slot values, a float score, a
 * multi-turn flag and the dialog status. The no-argument constructor yields an empty intention
 * that acts as INFORM with FINISH status and score 0.
 */
package com.xiaomi.ai.dialog.common;

import java.util.ArrayList;
import java.util.List;

public class QueryIntention {
    private String domain;
    private String intent;
    private DialogAct act;//除voip domain的多轮外，其余多轮dialog act丢失
    private List<SlotValue> slotValues;
    private float score;
    private boolean isMultiTurn;
    private DialogStatus dialogStatus;

    /**
     * The last parameter is stored as dialogStatus; the slot list is kept by reference.
     */
    public QueryIntention(String domain, String intent, DialogAct act, List<SlotValue> slotValues, float score, boolean isMultiTurn, DialogStatus dialogState) {
        this.domain = domain;
        this.intent = intent;
        this.act = act;
        this.slotValues = slotValues;
        this.score = score;
        this.isMultiTurn = isMultiTurn;
        this.dialogStatus = dialogState;
    }

    /**
     * Shallow copy: slotValues is the same list object, so adding or removing slot values through
     * either instance changes both until one of them calls setSlotValues.
     */
    public QueryIntention(QueryIntention base) {
        this.domain = base.domain;
        this.intent = base.intent;
        this.act = base.act;
        this.slotValues = base.slotValues;
        this.score = base.score;
        this.isMultiTurn = base.isMultiTurn;
        this.dialogStatus = base.dialogStatus;
    }

    /**
     * Empty domain and intent, a mutable empty slot list, not multi-turn.
     */
    public QueryIntention() {
        this("", "", DialogAct.INFORM, new ArrayList<>(), 0, false,
                DialogStatus.FINISH);
    }

    public DialogAct getAct() {
        return act;
    }

    public DialogStatus getDialogStatus() {
        return dialogStatus;
    }

    public String getDomain() {
        return domain;
    }

    public String getIntent() {
        return intent;
    }

    public float getScore() {
        return score;
    }

    public List<SlotValue> getSlotValues() {
        return slotValues;
    }

    public boolean isMultiTurn() {
        return isMultiTurn;
    }

    public void setAct(DialogAct act) {
        this.act = act;
    }

    public void setDialogStatus(DialogStatus dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setMultiTurn(boolean multiTurn) {
        isMultiTurn = multiTurn;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSlotValues(List<SlotValue> slotValues) {
        this.slotValues = slotValues;
    }
}
