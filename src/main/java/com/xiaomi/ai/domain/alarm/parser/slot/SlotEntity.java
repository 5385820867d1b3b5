/*
 * Records one slot match: the surface token, its normalized form, its begin and end indices, the
 * slot name and the slot value. All fields are set only by the constructor and have no setters,
 * and the indices are not checked against each other.
 */
package com.xiaomi.ai.domain.alarm.parser.slot;

public class SlotEntity {

  private String token;

  private String normToken;

  private int beginIndex;

  private int endIndex;

  private String slot;

  private String slotValue;

  public SlotEntity(String token, String normToken, int beginIndex, int endIndex, String slot, String slotValue) {
    this.token = token;
    this.normToken = normToken;
    this.beginIndex = beginIndex;
    this.endIndex = endIndex;
    this.slot = slot;
    this.slotValue = slotValue;
  }

  public int getBeginIndex() {
    return beginIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }

  public String getNormToken() {
    return normToken;
  }

  public String getSlot() {
    return slot;
  }

  public String getSlotValue() {
    return slotValue;
  }

  public String getToken() {
    return token;
  }
}
