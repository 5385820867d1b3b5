/*
 * Represents a span [beginIndex, endIndex) of a query with its surface token, normalized form,
 * slot, slot value, type and optional JSON meta. The shorter constructors chain to the
 * seven-argument one, filling defaults: normToken from token, slot "eps", slotValue from
 * normToken, type INIT_PARSED_ENTITY. Equality and hashing use only token, normToken, the two
 * offsets and slot, so entities differing only in slotValue, type or meta are equal.
 */
package com.xiaomi.ai.nlp.lattice.entity;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Entity {
    /**
     * Slot used for entities that carry no slot.
     */
    public static final String EPS_SLOT = "eps";
    private String token;
    private String normToken;
    private int beginIndex;
    private int endIndex;
    private String slot;
    private String slotValue;
    /**
     * Never null, starts empty, and is returned as is by getMeta; it takes no part in equality.
     */
    private Map<String, String> meta = new HashMap<>();
    private EntityType entity2Type;
    private JsonObject metaInfo;

    public Entity(int beginIndex, int endIndex, String token) {
        this(beginIndex, endIndex, token, token);
    }

    public Entity(int beginIndex, int endIndex, String token, String normToken) {
        // new Entity(0, 2, "ab") gives normToken "ab", slot "eps" and slotValue "ab".
        this(beginIndex, endIndex, token, normToken, EPS_SLOT);
    }

    public Entity(int beginIndex, int endIndex, String token, String normToken, String slot) {
        this(beginIndex, endIndex, token, normToken, slot, normToken, EntityType.INIT_PARSED_ENTITY);
    }

    public Entity(int beginIndex, int endIndex, String token, EntityType entity2Type) {
        // The token fills normToken and slotValue, with the caller's type instead of the default.
        this(beginIndex, endIndex, token, token, EPS_SLOT, token, entity2Type);
    }

    public Entity(int beginIndex, int endIndex, String token, String normToken, String slot,
                  String slotValue, EntityType entity2Type) {
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.token = token;
        this.normToken = normToken;
        this.slot = slot;
        // A slotValue that StringUtils.isEmpty reports as empty falls back to normToken.
        if (StringUtils.isEmpty(slotValue)) {
            this.slotValue = normToken;
        } else {
            this.slotValue = slotValue;
        }
        this.entity2Type = entity2Type;
    }

    /**
     * Same defaulting as the constructor above, and also sets metaInfo.
     */
    public Entity(int beginIndex, int endIndex, String token, String normToken, String slot,
                  String slotValue, EntityType entity2Type, JsonObject metaInfo) {
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.token = token;
        this.normToken = normToken;
        this.slot = slot;
        if (StringUtils.isEmpty(slotValue)) {
            this.slotValue = normToken;
        } else {
            this.slotValue = slotValue;
        }
        this.entity2Type = entity2Type;
        this.metaInfo = metaInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNormToken() {
        return normToken;
    }

    public void setNormToken(String normToken) {
        this.normToken = normToken;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getSlotValue() {
        return slotValue;
    }

    public void setSlotValue(String slotValue) {
        this.slotValue = slotValue;
    }

    public Map<String, String> getMeta() {
        return meta;
    }

    public EntityType getEntity2Type() {
        return entity2Type;
    }

    public void setEntity2Type(EntityType entity2Type) {
        this.entity2Type = entity2Type;
    }

    public JsonObject getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(JsonObject metaInfo) {
        this.metaInfo = metaInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Entity entity = (Entity) o;

        if (beginIndex != entity.beginIndex)
            return false;
        if (endIndex != entity.endIndex)
            return false;
        // token and slot are dereferenced directly, so both must be non-null for equals and
        // hashCode; normToken may be null.
        if (!token.equals(entity.token))
            return false;
        if (normToken != null ? !normToken.equals(entity.normToken) : entity.normToken != null)
            return false;
        return slot.equals(entity.slot);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Changing them through setters after adding the entity to
        // a hash collection stops it from being found.
        int result = token.hashCode();
        result = 31 * result + (normToken != null ? normToken.hashCode() : 0);
        result = 31 * result + beginIndex;
        result = 31 * result + endIndex;
        result = 31 * result + slot.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Type and metaInfo are not printed.
        final StringBuilder sb = new StringBuilder("Entity{");
        sb.append("token='").append(token).append('\'');
        sb.append(", normToken='").append(normToken).append('\'');
        sb.append(", beginIndex=").append(beginIndex);
        sb.append(", endIndex=").append(endIndex);
        sb.append(", slot=").append(slot);
        sb.append(", slotValue=").append(slotValue);
        sb.append(", meta=").append(meta);
        sb.append('}');
        return sb.toString();
    }
}
