/*
 * Holds one recognized span of an utterance: the original token, its normalized form, begin and
 * end positions, the slot name and the slot value, all fixed by the constructor and readable only
 * through getters.
 */
package com.xiaomi.ai.domain.time.parser.slot;

/**
 * 槽位实体类
 */
public class SlotEntity {
    private String token;
    private String normToken;
    private int beginIndex;
    private int endIndex;
    private String slot;
    private String slotValue;

    /**
     * The four String parameters and the two int positions can be swapped without a compile error,
     * so callers must keep this exact order.
     */
    public SlotEntity(String token, String normToken, int beginIndex, int endIndex, String slot, String slotValue) {
        this.token = token;
        this.normToken = normToken;
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
        this.slot = slot;
        this.slotValue = slotValue;
    }

    /**
     * 获取TOKEN在语句中的开始下标
     */
    public int getBeginIndex() {
        return beginIndex;
    }

    /**
     * 获取TOKEN在语句中结束下标
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * 获取标准化后的TOKEN
     */
    public String getNormToken() {
        return normToken;
    }

    /**
     * 获取TOKEN对应的SLOT
     */
    public String getSlot() {
        return slot;
    }

    /**
     * 获取标准化后TOKEN的取值
     */
    public String getSlotValue() {
        return slotValue;
    }

    /**
     * 获取原始TOKEN
     */
    public String getToken() {
        return token;
    }
}
