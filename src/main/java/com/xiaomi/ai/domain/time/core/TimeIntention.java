/*
 * Carries one parsed time query as a mutable bean: start and end times with their tokens and
 * types, time zone and place, festival, season and age details, and score data. The two
 * constructors give different defaults. The empty one sets query to empty, domain to time and
 * locale to zh-CN. The long one assigns only the fields it takes and leaves query, domain and
 * locale null. Domain has no setter, so it keeps the value the constructor chose; most other
 * fields are read and written through plain accessors with no checks or copying.
 */
package com.xiaomi.ai.domain.time.core;

import com.google.gson.JsonObject;
import com.xiaomi.ai.api.intent.DialogStatus;
import com.xiaomi.ai.domain.time.provider.Utils.TokenDesc;

import java.util.List;

import org.json.JSONObject;

public class TimeIntention {

    private String query;
    private String domain;
    private String intentName;
    private String action;
    /**
     * Starts at 0 and changes only through setScore; the long constructor leaves both it and prob
     * untouched.
     */
    private double score = 0;
    private double prob;
    /**
     * An org.json object, unlike icsf below, which is a Gson JsonObject; the two types are not
     * interchangeable, so data moving between them needs converting.
     */
    private JSONObject extraInfo;


    private DialogStatus dialogStatus;
    /**
     * Starts empty rather than null, while timezoneToken starts null; the long constructor
     * overwrites both with whatever it is given, null included.
     */
    private String timezone = "";
    private String timezoneToken;
    private String locale;
    private Location location;

    /**
     * Starts empty and stays so after the no-argument constructor until setSubAction runs.
     */
    private String subAction = "";
    private int shujiu_index;
    private int day_index;
    private String season;
    private String festival_tag;
    /**
     * Only the long constructor assigns this field. It has a getter but no setter, so after the
     * no-argument constructor it stays null.
     */
    private String festival_tagToken;
    private int age;
    /**
     * Both the constructor and setUnits store the caller's list reference, so later changes to
     * that list show through getUnits.
     */
    private List<String> units;
    private String remains;

    private String func;
    private boolean solar_lunar_trans;
    /**
     * Neither this flag nor solar_lunar_trans is a constructor parameter; both start false and
     * change only through their setters.
     */
    private boolean is_confirm_date_or_festival;

    /**
     * A Gson tree that is set only through setIcsf and is left out of toString.
     */
    private JsonObject icsf;

    /**
     * The six string fields in this block start empty, not null, so a no-argument instance yields
     * empty strings until they are set; the long constructor may still store null.
     */
    private String startTime = "";            // 开始时间
    private String endTime = "";  // 结束时间
    private String startTimeToken = "";         // 开始时间识别token
    private String startTimeType = "";          // 开始时间识别查询时间类型
    private String endTimeToken = "";           // 结束时间识别token
    private String endTimeType = "";
    /**
     * Both exception flags start false and are not constructor parameters; they are the only
     * boolean fields that toString leaves out.
     */
    private boolean isStartTimeException;       // 开始时间为异常日历
    private boolean isEndTimeException;         // 结束时间为异常日历


    /**
     * Defaults to 0. Nothing here derives it from the startTime string or the reverse, so setting
     * one leaves the other unchanged.
     */
    private long startTimeTs;
    private long endTimeTs;
    /**
     * Unlike the token fields above, the adjustment tokens start null.
     */
    private String startTimeAdjToken;
    private boolean isStartTimeFestival;
    private String endTimeAdjToken;
    private boolean isEndTimeFestival;
    private String queryCalenderType;
    private TokenDesc stTokenDesc;
    private TokenDesc etTokenDesc;


    /**
     * Sets only query, domain and locale. Every other object field stays null or at its
     * initializer value above, numbers stay 0, and flags stay false.
     */
    public TimeIntention() {
        query = "";
        domain = "time";
        locale = "zh-CN";
    }

    /**
     * Takes thirty arguments in a fixed order, many of them adjacent Strings, so a swapped pair
     * such as startTimeAdjToken and startTimeToken still compiles. It does not chain to the empty
     * constructor and leaves query, domain, locale, dialogStatus, extraInfo, icsf, score, prob and
     * four flags unset. As a result, getDomain returns null rather than time, and getLocale
     * returns null rather than zh-CN.
     */
    public TimeIntention(String startTime, long startTimeTs, String startTimeType, String startTimeAdjToken,
                         String startTimeToken, boolean isStartTimeFestival, String endTime, long endTimeTs,
                         String endTimeType, String endTimeAdjToken, String endTimeToken, boolean isEndTimeFestival,
                         String queryCalenderType, String timezone, String timezoneToken, Location location,
                         String action, String func, String intentName, String subAction,
                         int shujiu_index, int day_index, String season,
                         String festival_tag, String festival_tagToken, int age, List<String> units, String remains,
                         TokenDesc stTokenDesc, TokenDesc etTokenDesc) {
        this.startTime = startTime;
        this.startTimeTs = startTimeTs;
        this.startTimeType = startTimeType;
        this.startTimeAdjToken = startTimeAdjToken;
        this.startTimeToken = startTimeToken;
        this.isStartTimeFestival = isStartTimeFestival;
        this.endTime = endTime;
        this.endTimeTs = endTimeTs;
        this.endTimeType = endTimeType;
        this.endTimeAdjToken = endTimeAdjToken;
        this.endTimeToken = endTimeToken;
        this.isEndTimeFestival = isEndTimeFestival;
        this.queryCalenderType = queryCalenderType;
        this.timezone = timezone;
        this.timezoneToken = timezoneToken;
        this.location = location;
        this.action = action;
        this.func = func;
        this.intentName = intentName;
        this.subAction = subAction;
        this.shujiu_index = shujiu_index;
        this.day_index = day_index;
        this.season = season;
        this.festival_tag = festival_tag;
        this.festival_tagToken = festival_tagToken;
        this.age = age;
        this.units = units;
        this.remains = remains;
        this.stTokenDesc = stTokenDesc;
        this.etTokenDesc = etTokenDesc;
    }

    @Override
    public String toString() {
        // Prints thirty-four fields, starting with action. Domain, score, prob, extraInfo,
        // dialogStatus, icsf and the two exception flags are not printed, and location prints
        // through Location.toString or as null.
        return "TimeIntention{" +
                "action='" + action + '\'' +
                ", intentName='" + intentName + '\'' +
                ", queryCalenderType='" + queryCalenderType + '\'' +
                ", startTime='" + startTime + '\'' +
                ", startTimeTs=" + startTimeTs +
                ", startTimeType='" + startTimeType + '\'' +
                ", startTimeAdjToken='" + startTimeAdjToken + '\'' +
                ", startTimeToken='" + startTimeToken + '\'' +
                ", isStartTimeFestival=" + isStartTimeFestival +
                ", endTime='" + endTime + '\'' +
                ", endTimeTs=" + endTimeTs +
                ", endTimeType='" + endTimeType + '\'' +
                ", endTimeAdjToken='" + endTimeAdjToken + '\'' +
                ", endTimeToken='" + endTimeToken + '\'' +
                ", isEndTimeFestival=" + isEndTimeFestival +
                ", timezone='" + timezone + '\'' +
                ", timezoneToken='" + timezoneToken + '\'' +
                ", location=" + location +
                ", locale='" + locale + '\'' +
                ", func='" + func + '\'' +
                ", subAction='" + subAction + '\'' +
                ", shujiu_index=" + shujiu_index +
                ", day_index=" + day_index +
                ", season='" + season + '\'' +
                ", festival_tag='" + festival_tag + '\'' +
                ", festival_tagToken='" + festival_tagToken + '\'' +
                ", age=" + age +
                ", units=" + units +
                ", remains='" + remains + '\'' +
                ", query='" + query + '\'' +
                ", stTokenDesc=" + stTokenDesc +
                ", etTokenDesc=" + etTokenDesc +
                ", solar_lunar_trans=" + solar_lunar_trans +
                ", is_confirm_date_or_festival=" + is_confirm_date_or_festival +
                '}';
    }

    public String getAction() {
        return action;
    }

    public int getAge() {
        return age;
    }

    public int getDay_index() {
        return day_index;
    }

    public DialogStatus getDialogStatus() {
        return dialogStatus;
    }

    /**
     * Because domain has no setter, the value fixed at construction holds: time from the empty
     * constructor and null from the long one.
     */
    public String getDomain() {
        return domain;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeAdjToken() {
        return endTimeAdjToken;
    }

    public String getEndTimeToken() {
        return endTimeToken;
    }

    public long getEndTimeTs() {
        return endTimeTs;
    }

    public String getEndTimeType() {
        return endTimeType;
    }

    public TokenDesc getEtTokenDesc() {
        return etTokenDesc;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public String getFestival_tag() {
        return festival_tag;
    }

    public String getFestival_tagToken() {
        return festival_tagToken;
    }

    public String getFunc() {
        return func;
    }

    public JsonObject getIcsf() {
        return icsf;
    }

    public String getIntentName() {
        return intentName;
    }

    public String getLocale() {
        return locale;
    }

    public Location getLocation() {
        return location;
    }

    public double getProb() {
        return prob;
    }

    public String getQuery() {
        return query;
    }

    public String getQueryCalenderType() {
        return queryCalenderType;
    }

    public String getRemains() {
        return remains;
    }

    public double getScore() {
        return score;
    }

    public String getSeason() {
        return season;
    }

    public int getShujiu_index() {
        return shujiu_index;
    }

    public TokenDesc getStTokenDesc() {
        return stTokenDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartTimeAdjToken() {
        return startTimeAdjToken;
    }

    public String getStartTimeToken() {
        return startTimeToken;
    }

    public long getStartTimeTs() {
        return startTimeTs;
    }

    public String getStartTimeType() {
        return startTimeType;
    }

    public String getSubAction() {
        return subAction;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTimezoneToken() {
        return timezoneToken;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this intention's units.
     */
    public List<String> getUnits() {
        return units;
    }

    public boolean isEndTimeException() {
        return isEndTimeException;
    }

    public boolean isEndTimeFestival() {
        return isEndTimeFestival;
    }

    public boolean isIs_confirm_date_or_festival() {
        return is_confirm_date_or_festival;
    }

    public boolean isSolar_lunar_trans() {
        return solar_lunar_trans;
    }

    public boolean isStartTimeException() {
        return isStartTimeException;
    }

    public boolean isStartTimeFestival() {
        return isStartTimeFestival;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDay_index(int day_index) {
        this.day_index = day_index;
    }

    public void setDialogStatus(DialogStatus dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeAdjToken(String endTimeAdjToken) {
        this.endTimeAdjToken = endTimeAdjToken;
    }

    /**
     * Writes isEndTimeException; the setter name drops the is prefix, as do setEndTimeFestival,
     * setStartTimeException and setStartTimeFestival.
     */
    public void setEndTimeException(boolean endTimeException) {
        isEndTimeException = endTimeException;
    }

    public void setEndTimeFestival(boolean endTimeFestival) {
        isEndTimeFestival = endTimeFestival;
    }

    public void setEndTimeToken(String endTimeToken) {
        this.endTimeToken = endTimeToken;
    }

    public void setEndTimeTs(long endTimeTs) {
        this.endTimeTs = endTimeTs;
    }

    public void setEndTimeType(String endTimeType) {
        this.endTimeType = endTimeType;
    }

    public void setEtTokenDesc(TokenDesc etTokenDesc) {
        this.etTokenDesc = etTokenDesc;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setFestival_tag(String festival_tag) {
        this.festival_tag = festival_tag;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    /**
     * Accepts only a Gson JsonObject; setExtraInfo takes the org.json type.
     */
    public void setIcsf(JsonObject icsf) {
        this.icsf = icsf;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public void setIs_confirm_date_or_festival(boolean is_confirm_date_or_festival) {
        this.is_confirm_date_or_festival = is_confirm_date_or_festival;
    }

    /**
     * Replaces the zh-CN default set by the empty constructor; after the long constructor, locale
     * stays null until this runs.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setProb(double prob) {
        this.prob = prob;
    }

    /**
     * Stores the text as given; TimeSolver upper-cases queries before parsing, but this setter
     * does not.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void setQueryCalenderType(String queryCalenderType) {
        this.queryCalenderType = queryCalenderType;
    }

    public void setRemains(String remains) {
        this.remains = remains;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setShujiu_index(int shujiu_index) {
        this.shujiu_index = shujiu_index;
    }

    public void setSolar_lunar_trans(boolean solar_lunar_trans) {
        this.solar_lunar_trans = solar_lunar_trans;
    }

    public void setStTokenDesc(TokenDesc stTokenDesc) {
        this.stTokenDesc = stTokenDesc;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeAdjToken(String startTimeAdjToken) {
        this.startTimeAdjToken = startTimeAdjToken;
    }

    public void setStartTimeException(boolean startTimeException) {
        isStartTimeException = startTimeException;
    }

    public void setStartTimeFestival(boolean startTimeFestival) {
        isStartTimeFestival = startTimeFestival;
    }

    public void setStartTimeToken(String startTimeToken) {
        this.startTimeToken = startTimeToken;
    }

    public void setStartTimeTs(long startTimeTs) {
        this.startTimeTs = startTimeTs;
    }

    public void setStartTimeType(String startTimeType) {
        this.startTimeType = startTimeType;
    }

    public void setSubAction(String subAction) {
        this.subAction = subAction;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTimezoneToken(String timezoneToken) {
        this.timezoneToken = timezoneToken;
    }

    /**
     * A null argument is stored unchanged, so getUnits can return null; the field also starts
     * null.
     */
    public void setUnits(List<String> units) {
        this.units = units;
    }
}
