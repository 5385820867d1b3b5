/*
 * Describes one configured intention by name, sub-category, slot values and wake-up condition. The
 * wake-up field is a string rather than a boolean, slots map names to values of any type, and all
 * fields start null.
 */
package com.xiaomi.ai.entity.data;

import java.util.Map;

public class IntentionEntity {
  private String isWakeUp;
  private String name;
  private Map<String,Object> slots;
  private String subCategory;

  public String getIsWakeUp() {
    return isWakeUp;
  }

  public String getName() {
    return name;
  }

  public Map<String, Object> getSlots() {
    return slots;
  }

  public String getSubCategory() {
    return subCategory;
  }

  public void setIsWakeUp(String isWakeUp) {
    this.isWakeUp = isWakeUp;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSlots(Map<String, Object> slots) {
    this.slots = slots;
  }

  public void setSubCategory(String subCategory) {
    this.subCategory = subCategory;
  }
}
