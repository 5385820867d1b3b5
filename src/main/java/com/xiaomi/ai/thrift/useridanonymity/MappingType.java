/*
 * Lists mapping kinds as Thrift enum constants with fixed integer wire values.
 */
package com.xiaomi.ai.thrift.useridanonymity;

import org.apache.thrift.TEnum;

public enum MappingType implements TEnum {
  SongListIdMapping(0);
  
  private final int value;
  
  private MappingType(int value) {
    this.value = value;
  }
  
  public int getValue() {
    return this.value;
  }
  
  /**
   * Reverse lookup from a wire value: 0 gives SongListIdMapping, and any other value yields null.
   */
  public static MappingType findByValue(int value) {
    switch(value) {
    case 0:
      return SongListIdMapping;
    default:
      return null;
    }
  }
}
