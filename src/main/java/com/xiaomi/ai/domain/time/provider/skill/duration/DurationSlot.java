/*
 * A mutable holder that the duration handlers read and write while they process one request. The
 * factory fills it from pattern analysis. needHandle methods test its types, flags and token
 * descriptions, and rewriteStartEndTime methods replace its start and end. All String fields start
 * as "", so the equals checks the handlers call on the types cannot throw on unset strings. The
 * DateTime, TokenDesc, intent, delta and event fields start as null until set. toString prints
 * every field and is what the handlers' log lines show.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.provider.Utils.EventDate;
import com.xiaomi.ai.domain.time.provider.Utils.TimeDelta;
import com.xiaomi.ai.domain.time.provider.Utils.TokenDesc;
import com.xiaomi.ai.domain.time.provider.Utils.UserTimeIntent;

import org.joda.time.DateTime;

/**
 * 2种处理模式:
 * 1. 一个DT
 * 2. 2个DT
 */
public class DurationSlot {

  /**
   * 绝对区间, 用于校准的计算
   */
  private DateTime start;
  /**
   * DurationToDurationDuration replaces both start and end with new DateTime values built from the
   * start_ts entries of baseTime and targetTime. DateToDurationDuration passes either start or end
   * as the reference point for duration calibration.
   */
  private DateTime end;


  /**
   * time, slot 作为计算使用
   */
  private String baseTime = "";
  /**
   * DurationToDurationDuration parses these as JSON objects whose start_ts is a string holding
   * epoch milliseconds. When either one is blank, that handler leaves start and end as they are.
   */
  private String targetTime = "";


  /**
   * two_time 情况下两端的 token
   */
  private String baseDTToken = "";
  /**
   * The raw tokens of the two ends. They are used only when twoTime is set.
   */
  private String targetDTToken = "";

  /**
   * 是否包含节日
   */
  private boolean baseDTIsFestival;
  private boolean targetDTIsFestival;

  /**
   * 是否是双区间
   */
  private boolean twoTime;

  /**
   * 基础信息
   */
  private String baseDTType = "";
  /**
   * Handlers compare these with "date", "lunar_date", "date_time" and "duration". Any other value
   * matches none of the shown handlers.
   */
  private String targetDTType = "";
  /**
   * Handlers read year, hour, minute and offset from these when the matching type is present. They
   * must therefore be set before a handler tests that side.
   */
  private TokenDesc baseTokenDesc;
  private TokenDesc targetTokenDesc;
  private String festivalName = "";

  private String query = "";
  /**
   * Passed to the calibration calls as-is, except in the branches that calibrate against the
   * current time, which pass UNKNOWN instead.
   */
  private UserTimeIntent userTimeIntent;
  private boolean userExpectPast;
  private boolean userExpectRemain;
  private String remainType = "";

  /**
   * 单位
   */
  private TimeDelta delta;
  /**
   * Kept as a string beside delta and printed by toString.
   */
  private String signStr = "";

  /**
   * event、date、unit
   */
  private EventDate eventDate;

  public DateTime getStart() {
    return start;
  }

  public void setStart(DateTime start) {
    this.start = start;
  }

  public DateTime getEnd() {
    return end;
  }

  public void setEnd(DateTime end) {
    this.end = end;
  }

  public String getBaseTime() {
    return baseTime;
  }

  public void setBaseTime(String baseTime) {
    this.baseTime = baseTime;
  }

  public String getTargetTime() {
    return targetTime;
  }

  public void setTargetTime(String targetTime) {
    this.targetTime = targetTime;
  }

  public String getBaseDTToken() {
    return baseDTToken;
  }

  public void setBaseDTToken(String baseDTToken) {
    this.baseDTToken = baseDTToken;
  }

  public String getTargetDTToken() {
    return targetDTToken;
  }

  public void setTargetDTToken(String targetDTToken) {
    this.targetDTToken = targetDTToken;
  }

  public boolean isBaseDTIsFestival() {
    return baseDTIsFestival;
  }

  public void setBaseDTIsFestival(boolean baseDTIsFestival) {
    this.baseDTIsFestival = baseDTIsFestival;
  }

  public boolean isTargetDTIsFestival() {
    return targetDTIsFestival;
  }

  public void setTargetDTIsFestival(boolean targetDTIsFestival) {
    this.targetDTIsFestival = targetDTIsFestival;
  }

  public boolean isTwoTime() {
    return twoTime;
  }

  public void setTwoTime(boolean twoTime) {
    this.twoTime = twoTime;
  }

  public String getBaseDTType() {
    return baseDTType;
  }

  public void setBaseDTType(String baseDTType) {
    this.baseDTType = baseDTType;
  }

  public String getTargetDTType() {
    return targetDTType;
  }

  public void setTargetDTType(String targetDTType) {
    this.targetDTType = targetDTType;
  }

  public TokenDesc getBaseTokenDesc() {
    return baseTokenDesc;
  }

  public void setBaseTokenDesc(TokenDesc baseTokenDesc) {
    this.baseTokenDesc = baseTokenDesc;
  }

  public TokenDesc getTargetTokenDesc() {
    return targetTokenDesc;
  }

  public void setTargetTokenDesc(TokenDesc targetTokenDesc) {
    this.targetTokenDesc = targetTokenDesc;
  }

  public String getFestivalName() {
    return festivalName;
  }

  public void setFestivalName(String festivalName) {
    this.festivalName = festivalName;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public UserTimeIntent getUserTimeIntent() {
    return userTimeIntent;
  }

  public void setUserTimeIntent(UserTimeIntent userTimeIntent) {
    this.userTimeIntent = userTimeIntent;
  }

  public boolean isUserExpectPast() {
    return userExpectPast;
  }

  public void setUserExpectPast(boolean userExpectPast) {
    this.userExpectPast = userExpectPast;
  }

  public boolean isUserExpectRemain() {
    return userExpectRemain;
  }

  public void setUserExpectRemain(boolean userExpectRemain) {
    this.userExpectRemain = userExpectRemain;
  }

  public String getRemainType() {
    return remainType;
  }

  public void setRemainType(String remainType) {
    this.remainType = remainType;
  }

  public TimeDelta getDelta() {
    return delta;
  }

  public void setDelta(TimeDelta delta) {
    this.delta = delta;
  }

  public String getSignStr() {
    return signStr;
  }

  public void setSignStr(String signStr) {
    this.signStr = signStr;
  }

  public EventDate getEventDate() {
    return eventDate;
  }

  public void setEventDate(EventDate eventDate) {
    this.eventDate = eventDate;
  }

  /**
   * Produces the text that follows the request id in every handler's log line. Nested objects
   * print through their own toString, and a null field prints as "null".
   */
  @Override
  public String toString() {
    return "DurationSlot{" +
            "start=" + start +
            ", end=" + end +
            ", baseTime='" + baseTime + '\'' +
            ", targetTime='" + targetTime + '\'' +
            ", baseDTToken='" + baseDTToken + '\'' +
            ", targetDTToken='" + targetDTToken + '\'' +
            ", baseDTIsFestival=" + baseDTIsFestival +
            ", targetDTIsFestival=" + targetDTIsFestival +
            ", twoTime=" + twoTime +
            ", baseDTType='" + baseDTType + '\'' +
            ", targetDTType='" + targetDTType + '\'' +
            ", baseTokenDesc=" + baseTokenDesc +
            ", targetTokenDesc=" + targetTokenDesc +
            ", festivalName='" + festivalName + '\'' +
            ", query='" + query + '\'' +
            ", userTimeIntent=" + userTimeIntent +
            ", userExpectPast=" + userExpectPast +
            ", userExpectRemain=" + userExpectRemain +
            ", remainType='" + remainType + '\'' +
            ", delta=" + delta +
            ", signStr='" + signStr + '\'' +
            ", eventDate=" + eventDate +
            '}';
  }
}
