/*
 * Holds one recognized span: the matched token, its value, the start and end indexes, a sys.*
 * concept tag, and a JSON object of extra data. Both constructors leave extra non-null, so
 * recognizers can put keys into getExtra() right away. setExtra, however, stores whatever it is
 * given.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import net.sf.json.JSONObject;

public class RecognizeResult {
    private String  token;
    private String  value;
    private Integer startIdx;
    /**
     * EventRecognizer stores an inclusive end index here (start + length - 1).
     */
    private Integer endIdx;
    private String  sysConcept;
    /**
     * The keys vary by recognizer. For example, CircleRecognizer writes "single", "customNumber",
     * "circleExtra" and "tospeak".
     */
    private JSONObject extra;

    public RecognizeResult() {
        this.extra = new JSONObject();
    }

    public RecognizeResult(String token, String value, Integer startIdx, Integer endIdx,
                           String sysConcept, JSONObject extra) {
        this.token = token;
        this.value = value;
        this.startIdx = startIdx;
        this.endIdx = endIdx;
        this.sysConcept = sysConcept;
        // A null extra is replaced with an empty object, so getExtra() and getSlotOfExtra never
        // see a null field after construction.
        if (extra != null) {
            this.extra = extra;
        } else {
            this.extra = new JSONObject();
        }
    }

    public Integer getEndIdx() {
        return endIdx;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public Object getSlotOfExtra(String slot) {
        return extra.get(slot);
    }

    public Integer getStartIdx() {
        return startIdx;
    }

    public String getSysConcept() {
        return sysConcept;
    }

    public String getToken() {
        return token;
    }

    public String getValue() {
        return value;
    }

    public void setEndIdx(Integer endIdx) {
        this.endIdx = endIdx;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public void setStartIdx(Integer startIdx) {
        this.startIdx = startIdx;
    }

    public void setSysConcept(String sysConcept) {
        this.sysConcept = sysConcept;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
