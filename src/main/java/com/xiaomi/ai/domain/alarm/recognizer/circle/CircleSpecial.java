/*
 * Holds one recognized repeat expression: its span, raw text, spoken form, the day numbers it
 * covers and whether it is a single occurrence. setCircle() derives the circle type from single
 * and customNumber, so both must be set before it is called, since single is unboxed there. Known
 * day sets collapse to a named circle with an empty number list and a null number string.
 */
package com.xiaomi.ai.domain.alarm.recognizer.circle;

import com.xiaomi.ai.domain.alarm.common.Circle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleSpecial {

  private Circle circle;
  private String customNumberStr;
  /**
   * Starts as an empty list, so setCircle() can check its size without a null test.
   */
  private List<Integer> customNumber = new ArrayList<>();
  private int endIdx;
  private String rawStr;
  private Boolean single;
  private int startIdx;
  private String toSpeak;

  /**
   * Package-private, so only classes in this package create instances.
   */
  CircleSpecial() {
  }

  /**
   * 根据customNumber设置循环类型circle.
   */
  public void setCircle() {
    if(getSingle()) {
      this.circle = Circle.UNSUPPORT;
    }else {
      // A circle already set to UNSUPPORT stays that way, and a null circle passes this test.
      if(this.getCircle()!=Circle.UNSUPPORT) {
        // Any list of seven entries counts as every day. The equals tests below are
        // order-sensitive, so [5, 4, 3, 2, 1] falls through to EVERYWEEK.
        if(this.customNumber.size()==7) {
          this.setCircle(Circle.EVERYDAY);
          this.setCustomNumber(new ArrayList<Integer>());
          this.setCustomNumberStr(null);
        } else if(this.customNumber.equals(Arrays.asList(1,2,3,4,5))) {
          this.setCircle(Circle.MONTOFRI);
          this.setCustomNumber(new ArrayList<Integer>());
          this.setCustomNumberStr(null);
        } else if(this.customNumber.equals(Arrays.asList(0,6))) {
          this.setCircle(Circle.WEEKEND);
          this.setCustomNumber(new ArrayList<Integer>());
          this.setCustomNumberStr(null);
        } else {
          // Other sets keep their numbers and string; for example, [1, 3] gives EVERYWEEK with the
          // list unchanged.
          this.setCircle(Circle.EVERYWEEK);
        }
      }
      
    }
  }

  public void setCircle(Circle circle) {
    this.circle = circle;
  }

  public Circle getCircle() {
    return this.circle;
  }

  public List<Integer> getCustomNumber() {
    return this.customNumber;
  }

  public String getCustomNumberStr() {
    return this.customNumberStr;
  }

  public Integer getEndIdx() {
    return this.endIdx;
  }

  public String getRawStr() {
    return this.rawStr;
  }

  public Boolean getSingle() {
    return this.single;
  }

  public Integer getStartIdx() {
    return this.startIdx;
  }

  public String getToSpeak() {
    return this.toSpeak;
  }

  public void setCustomNumber(List<Integer> customNumber) {
    this.customNumber = customNumber;
  }

  public void setCustomNumberStr(String customNumberStr) {
    this.customNumberStr = customNumberStr;
  }

  public void setEndIdx(Integer endIdx) {
    this.endIdx = endIdx;
  }

  public void setRawStr(String rawStr) {
    this.rawStr = rawStr;
  }

  public void setSingle(Boolean single) {
    this.single = single;
  }

  public void setStartIdx(Integer startIdx) {
    this.startIdx = startIdx;
  }

  public void setToSpeak(String toSpeak) {
    this.toSpeak = toSpeak;
  }
}
