/*
 * Represents one element of a rule: a token tied to a reference slot, plus an optional slot value
 * and type, start/end flags, a maximum window, a position index and a normalized token. Equality
 * and hashing use only token and refSlot, with the hash cached lazily and cleared by the two
 * setters that change those fields. render gives a compact text form, and the copy constructors
 * clone one element before overriding its token or slot.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.xiaomi.ai.nlp.lm.util.StringUtils;

public class RuleElem {
    // Cached hash code; reset whenever token or refSlot changes.
    private int hash = 0;
    private int index;
    private boolean isEnd = false;
    private boolean isStart = false;
    /**
     * -1 means no window is set, and render then leaves out the max_wind part.
     */
    private int maxWind = -1;
    private String normToken;
    private String refSlot;
    private RefSlotType refRefSlotType = RefSlotType.STRING;
    private String refSlotValue;
    private String token;

    public RuleElem() {
    }

    /**
     * Copies every field except the cached hash, so the copy works out its own hash on first use.
     */
    public RuleElem(RuleElem re) {
        this.token = re.getToken();
        this.normToken = re.getNormToken();
        this.refSlot = re.getRefSlot();
        this.refSlotValue = re.getRefSlotValue();
        this.refRefSlotType = re.refRefSlotType;
        this.isStart = re.isStart();
        this.isEnd = re.isEnd();
        this.maxWind = re.maxWind;
        this.index = re.index;
    }

    /**
     * Runs the full copy first and then replaces only the token, keeping the flags, window, index
     * and slot value of the source.
     */
    public RuleElem(RuleElem re, String token) {
        this(re);
        this.token = token;
    }

    public RuleElem(RuleElem re, String token, String refSlot) {
        this(re);
        this.token = token;
        this.refSlot = refSlot;
    }

    /**
     * Flags stay false, maxWind stays -1 and index stays 0, so render prints only token, slot and
     * value.
     */
    public RuleElem(String token, String refSlot, String refSlotValue) {
        this.token = token;
        this.refSlot = refSlot;
        this.refSlotValue = refSlotValue;
        this.refRefSlotType = RefSlotType.STRING;
    }

    /**
     * Only token and refSlot are compared, matching the fields hashCode uses, so elements that
     * differ only in flags or window are treated as equal keys.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof RuleElem)) {
            return false;
        }
        RuleElem other = (RuleElem) obj;
        return this.token.equals(other.token) && this.refSlot.equals(other.refSlot);
    }

    public int getIndex() {
        return this.index;
    }

    public int getMaxWind() {
        return this.maxWind;
    }

    public String getNormToken() {
        return this.normToken;
    }

    public RefSlotType getRefRefSlotType() {
        return this.refRefSlotType;
    }

    public String getRefSlot() {
        return this.refSlot;
    }

    public String getRefSlotValue() {
        return this.refSlotValue;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Uses a 31-based polynomial over "token/refSlot". For example "a" and "b" give "a/b": 97,
     * then 97*31+47=3054, then 3054*31+98=94772. A null field is turned into the text "null" by
     * the concatenation. A result of exactly 0 is never cached and is worked out again on each
     * call.
     */
    public int hashCode() {
        String list = (this.token + '/') + this.refSlot;
        if (this.hash != 0 || list.length() <= 0) {
            return this.hash;
        }
        char[] value = list.toCharArray();
        int ret = this.hash;
        for (char ch : value) {
            ret = (ret * 31) + ch;
        }
        this.hash = ret;
        return ret;
    }

    public boolean isEnd() {
        return this.isEnd;
    }

    public boolean isStart() {
        return this.isStart;
    }

    /**
     * For example token "play", slot "song", value "x", isStart true and maxWind 3 render as
     * "play/song=x,is_start:true,max_wind:3". The normalized token, slot type and index are never
     * shown.
     */
    public String render() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.token);
        buffer.append("/");
        buffer.append(this.refSlot);
        if (StringUtils.isNotBlank(this.refSlotValue)) {
            buffer.append("=");
            buffer.append(this.refSlotValue);
        }
        if (this.isStart) {
            buffer.append(",");
            buffer.append("is_start");
            buffer.append(":");
            buffer.append(this.isStart);
        }
        if (this.isEnd) {
            buffer.append(",");
            buffer.append("is_end");
            buffer.append(":");
            buffer.append(this.isEnd);
        }
        if (this.maxWind != -1) {
            buffer.append(",");
            buffer.append("max_wind");
            buffer.append(":");
            buffer.append(this.maxWind);
        }
        return buffer.toString();
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMaxWind(int maxWind) {
        this.maxWind = maxWind;
    }

    public void setNormToken(String normToken) {
        this.normToken = normToken;
    }

    public void setRefRefSlotType(RefSlotType refRefSlotType) {
        this.refRefSlotType = refRefSlotType;
    }

    public void setRefSlot(String refSlot) {
        // Clears the cache because refSlot is part of the hash.
        this.hash = 0;
        this.refSlot = refSlot;
    }

    public void setRefSlotValue(String refSlotValue) {
        this.refSlotValue = refSlotValue;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    public void setToken(String token) {
        // Clears the cache because token is part of the hash.
        this.hash = 0;
        this.token = token;
    }

    /**
     * The hash shown is the cached value, so it reads 0 until hashCode has been called.
     */
    public String toString() {
        return "RuleElem{token='" + this.token + '\'' + ", refSlot='" + this.refSlot + '\'' + ", hash=" + this.hash + ", maxWind=" + this.maxWind + ", isStart=" + this.isStart + ", isEnd=" + this.isEnd + '}';
    }
}
