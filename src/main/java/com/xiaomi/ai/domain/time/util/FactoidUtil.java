/*
 * Runs the Duckling parser over Chinese time phrases for the date, duration and time dimensions,
 * turns each result into a JSON slot value, and fills the start and end slots of a TimeIntention
 * from those values. extractFactoidEntity is the shared entry point: setSlotValue and
 * extractFactoidAndSetSlotValue pass its entities to setTimeSlotValue, while
 * extractFactoidAndAttachArc rewrites a query by replacing each entity span with its type. Once
 * the slots hold JSON, convertDuration and adaptFactoidByAction reduce duration values to single
 * timestamps, and convertDuration also reports how start and end are ordered. The remaining
 * helpers read single fields out of a factoid JSON string and fall back to a default when parsing
 * fails. The parser, its options and the unit table are static and shared by all callers.
 */
package com.xiaomi.ai.domain.time.util;

import com.google.common.collect.Sets;
import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.parser.slot.SlotEntity;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.duckling.DucklingParser;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.duckling.Types;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FactoidUtil {

    private static final Logger logger = LoggerFactory.getLogger(FactoidUtil.class);
    /**
     * Domain name passed to every Duckling extract call.
     */
    private static final String DOMAIN = "time";
    /**
     * Regex capture group for a count written with Arabic digits or Chinese numeral characters;
     * adaptFactoidByAction uses it to match tokens that end in a number of days.
     */
    public static String NUMER_STR = "([0-9零一二两三四五六七八九十百千万]+)";

    //支持的纬度：日期、时长、时间
    private final static Set<String> DIMENSIONS;

    static {
        String[] dims = new String[]{"date", "duration", "time"};
        DIMENSIONS = Sets.newHashSetWithExpectedSize(3);
        Collections.addAll(DIMENSIONS, dims);
    }

    /**
     * Built from DIMENSIONS, so it depends on the static block above running first, which Java's
     * source-order static initialization guarantees here.
     */
    private final static Types.Options OPTIONS = new Types.Options(DIMENSIONS, false);

    /**
     * One parser instance serves every extraction and is also handed out by getDucklingParser.
     */
    private static DucklingParser DUCKLING_PARSER = new DucklingParser();

    /**
     * Orders entities by ascending begin index; List.sort is stable, so entities with equal begins
     * keep their extraction order.
     */
    private static Comparator<SlotEntity> FACTOID_ENTITY_INDEX_COMPARATOR = new Comparator<SlotEntity>() {
        @Override
        public int compare(SlotEntity o1, SlotEntity o2) {
            return Integer.compare(o1.getBeginIndex(), o2.getBeginIndex());
        }
    }; //factoid entity排序

    /**
     * For an ask_date intention whose start slot is a duration, collapses that range to one date:
     * a token ending in 后 plus a number plus 天 takes end_ts, a token ending in 前 plus a number
     * plus 天 takes start_ts, and the chosen value is written to ts with type set to date. Other
     * actions, tokens matching neither pattern, and JSON lacking the key leave the start slot as
     * it was; the last case only logs a warning.
     */
    public static void adaptFactoidByAction(TimeIntention timeIntention) {
        switch (timeIntention.getAction()) {
            case "ask_date":
                if("duration".equals(timeIntention.getStartTimeType())){
                    String startTimeToken = timeIntention.getStartTimeToken();
                    String key = "";
                    if (startTimeToken.matches(String.format("^.*后%s天$", NUMER_STR))) {
                        key = "end_ts";
                    } else if (startTimeToken.matches(String.format("^.*前%s天$", NUMER_STR))) {
                        key = "start_ts";
                    }
                    if (!key.isEmpty()) {
                        try {
                            JSONObject timeObj = new JSONObject(timeIntention.getStartTime());
                            timeObj.put("ts", timeObj.getString(key));
                            timeObj.put("type", "date");
                            timeIntention.setStartTime(timeObj.toString());
                        } catch (Exception e) {
                            logger.warn("illegal factoid {}", timeIntention.getStartTime());
                        }
                    }
                }
            default:
                break;
        }
    }

    /**
     * 处理represent为duration 到 date或者time
     */
    public static int convertDuration(TimeIntention timeIntention) {
        // Returns an ordering sign after resolving any duration slot to one boundary timestamp: -1
        // means start is earlier, 1 means start is later, and 0 means equal, a point inside a
        // range, or a parse failure. Both tokens must be non-blank for the two slots to be
        // compared. With only a start token, a duration start is compared against the current
        // time, and every other case returns 0 without changes.
        if (StringUtils.isNotBlank(timeIntention.getStartTimeToken()) && StringUtils.isNotBlank(timeIntention.getEndTimeToken())) {
            /**
             * type: 0: date_time, 1: duration
             * 00: date_time, date_time
             * 01: date_time, duration
             * 10: duration, date_time
             * 11: duration, duration
             */
            int paramType = (StringUtils.equals(timeIntention.getStartTimeType(), "duration") ? 10 : 0)
                    + (StringUtils.equals(timeIntention.getEndTimeType(), "duration") ? 1 : 0);
            // paramType packs the two types as tens and units digits; for example, a duration
            // start and a date end give 10 + 0 = 10.
            try {
                // Both slot values are parsed before the switch, so malformed JSON in either one
                // reaches the catch and yields 0, even in case 0, which only reads the stored
                // timestamps.
                JSONObject startTime = new JSONObject(timeIntention.getStartTime());
                JSONObject endTime = new JSONObject(timeIntention.getEndTime());

                switch (paramType) {
                    case 0: //00: date_time, date_time
                        // Neither slot is a duration, so the stored timestamps are compared
                        // directly.
                        if (timeIntention.getStartTimeTs() < timeIntention.getEndTimeTs()) {
                            return -1;
                        } else if (timeIntention.getStartTimeTs() > timeIntention.getEndTimeTs()) {
                            return 1;
                        }
                        //相等默认不交换顺序
                        return 0;
                    // The end slot is a range [s, e] and the start point is placed against it.
                    // With s=100 and e=200, a start of 150 sets the end to 200 and returns 0. A
                    // start of 100 or less sets the end to 100 and returns -1. A start of 200 or
                    // more sets the end to 200 and leaves the switch to return 1.
                    case 1:
                        //01: date_time, duration
                        long endTime_tartTs = Long.parseLong(endTime.getString("start_ts"));
                        long endTime_endTs = Long.parseLong(endTime.getString("end_ts"));
                        long startTimeTs = timeIntention.getStartTimeTs();
                        if (startTimeTs < endTime_endTs) {
                            if (startTimeTs > endTime_tartTs) {
                                timeIntention.setEndTimeTs(endTime_endTs);
                                return 0;
                            } else {
                                timeIntention.setEndTimeTs(endTime_tartTs);
                                return -1;
                            }
                        }
                        timeIntention.setEndTimeTs(endTime_endTs);
                        break;
                    // The start slot is a range [s, e] compared with the end point. With s=100 and
                    // e=200, an end of 150 sets the start to 100 and returns 0. An end of 100 or
                    // less sets the start to 100 and returns 1. An end of 200 or more sets the
                    // start to 200 and returns -1.
                    case 10:
                        //10: duration, date_time
                        long startTime_tartTs = Long.parseLong(startTime.getString("start_ts"));
                        long startTime_endTs = Long.parseLong(startTime.getString("end_ts"));
                        long endTimeTs = timeIntention.getEndTimeTs();
                        if (endTimeTs < startTime_endTs) {
                            if (endTimeTs > startTime_tartTs) {
                                timeIntention.setStartTimeTs(startTime_tartTs);
                                return 0;
                            } else {
                                timeIntention.setStartTimeTs(startTime_tartTs);
                                return 1;
                            }
                        }
                        timeIntention.setStartTimeTs(startTime_endTs);
                        return -1;
                    // Both slots are ranges; each is reduced to its own start_ts before comparing,
                    // so neither end_ts is used.
                    case 11:
                        //11: duration, duration
                        timeIntention.setStartTimeTs(Long.parseLong(startTime.getString("start_ts")));
                        timeIntention.setEndTimeTs(Long.parseLong(endTime.getString("start_ts")));
                        if (timeIntention.getStartTimeTs() < timeIntention.getEndTimeTs()) {
                            return -1;
                        } else if (timeIntention.getStartTimeTs() > timeIntention.getEndTimeTs()) {
                            return 1;
                        }
                        return 0;
                    default:
                        break;
                }

            } catch (Exception e) {
                // A missing key, a non-numeric value or bad JSON lands here and reports 0; any
                // timestamp set before the failing step stays set.
                logger.warn(String.format("json format error for %s,%s", timeIntention.getStartTime(), timeIntention.getEndTime()), e);
                return 0;
            }
            // Reached only from case 1, when the start point is at or past the end of the end
            // range.
            return 1;

        } else if (StringUtils.isNotBlank(timeIntention.getStartTimeToken())) {
            // With only a start token, a non-duration start returns 0 unchanged.
            if (StringUtils.equals("duration", timeIntention.getStartTimeType())) {
                // Compares the current time with the range. If now is at or before start_ts, the
                // start becomes start_ts and -1 is returned. If now is inside the range, the start
                // becomes end_ts and 0 is returned. If now is at or past end_ts, the start becomes
                // end_ts and 1 is returned.
                long now = new DateTime().getMillis();
                try {
                    JSONObject timeObj = new JSONObject(timeIntention.getStartTime());
                    long startTs = Long.parseLong(timeObj.getString("start_ts"));
                    long endTs = Long.parseLong(timeObj.getString("end_ts"));
                    if (now <= startTs) {
                        timeIntention.setStartTimeTs(startTs);
                        return -1;
                    } else if (now < endTs) {
                        timeIntention.setStartTimeTs(endTs);
                        return 0;
                    } else {
                        timeIntention.setStartTimeTs(endTs);
                        return 1;
                    }
                } catch (Exception e) {
                    logger.warn(String.format("json format error for %s", timeIntention.getStartTime()), e);
                }
                // Reached only after a parse failure.
                return 0;
            }
        }
        return 0;
    }

    /**
     * Gives the length of a factoid in the unit named by tojson, which must be a key of units; an
     * unknown key unboxes a null divisor, which is caught, and 0 is returned. A duration counts
     * end_ts minus start_ts plus one second, so a range from 0 to 86399000 gives 86400000 ms,
     * which is 24 for "hour". Any other type counts as one day, giving 1 for "day" or 24 for
     * "hour"; integer division truncates, so "week" gives 0.
     */
    public static Long durationConvert (String duration, String tojson) {
        Long return_num = 0l;

        try {
            JSONObject dur = new JSONObject(duration);

            Long num = 0l;
            String type = dur.getString("type");
            switch (type) {
                case "duration":
                    num = Long.parseLong(dur.getString("start_ts"));
                    num = Long.parseLong(dur.getString("end_ts")) - num + 1000l;    // e,g. today = tomorrow - 1 sec
                    return_num = num / units.get(tojson);
                    break;
                case "lunar_date":
                    return_num = 86400000l / units.get(tojson);
                    break;
                case "date":
                default:
                    return_num = 86400000l / units.get(tojson);
                    break;
            }
        } catch (Exception e) {
            logger.warn("extract duration failed: {}", duration, e);
        }
        return return_num;
    }

    /**
     * factoid归一化
     */
    public static String extractFactoidAndAttachArc(String query, long reqTs, String locale) {
        // Replaces each extracted entity in the query with its JSON type, or with "festival" when
        // festivalFlag is true; with no entities, the query is returned as is. For a six-character
        // query with one date entity spanning indices 2 to 4, the result is query[0,2) + "date" +
        // query[4,6).
        List<SlotEntity> slotEntityList = extractFactoidEntity(query, reqTs, locale).getLeft();
        if (slotEntityList.isEmpty()) {
            return query;
        }

        StringBuilder arcSb = new StringBuilder();
        int endIdx = 0;
        // Sorting by begin index lets one left-to-right pass copy the gaps between entities. An
        // entity that begins before the previous one ended gets no gap text, and endIdx moves to
        // that entity's own end.
        slotEntityList.sort(FACTOID_ENTITY_INDEX_COMPARATOR);

        try {
            for (SlotEntity entity : slotEntityList) {
                int beginIdx = entity.getBeginIndex();
                int entityEndIdx = entity.getEndIndex();
                if (endIdx < beginIdx) {
                    arcSb.append(query.substring(endIdx, beginIdx));
                }

                JSONObject refVals = new JSONObject(entity.getSlotValue());
                String type = entity.getToken();
                type = refVals.getString("type");

                if (refVals.optBoolean("festivalFlag")) {
                    type = "festival";
                }
                arcSb.append(type);
                endIdx = entityEndIdx;
            }
            if (endIdx < query.length()) {
                arcSb.append(query.substring(endIdx, query.length()));
            }
            return arcSb.toString();
        } catch (Exception e) {
            // Any JSON failure discards the partly built text and returns the original query.
            logger.warn("attach arc failed for query: {}", query);
        }
        return query;
    }

    /**
     * With a blank slot, the first two entities by position go to start_time and end_time, or a
     * single entity goes to start_time. With a named slot, only the entity at index is used, and
     * an out-of-range index does nothing. Each value is passed with its token's exceptional flag,
     * which defaults to false.
     */
    public static void extractFactoidAndSetSlotValue(String query, String slot, int index, TimeIntention timeIntention, long reqTs, String locale) {
        // Queries longer than 40 characters are never sent to the parser.
        if (query.length() > 40) {
            return;
        }
        Pair<List<SlotEntity>, Map<String, Boolean>> factoidInfoPair = extractFactoidEntity(query, reqTs, locale);
        List<SlotEntity> returnedFactoidList = factoidInfoPair.getLeft();
        Map<String, Boolean> tokenException = factoidInfoPair.getRight();
        returnedFactoidList.sort(FACTOID_ENTITY_INDEX_COMPARATOR);
        if (StringUtils.isBlank(slot)) {
            //多个factoid,且不指定槽位
            if (returnedFactoidList.size() >= 2) {
                setTimeSlotValue(timeIntention, "start_time", returnedFactoidList.get(0),
                        tokenException.getOrDefault(returnedFactoidList.get(0).getToken(), false));
                setTimeSlotValue(timeIntention, "end_time", returnedFactoidList.get(1),
                        tokenException.getOrDefault(returnedFactoidList.get(1).getToken(), false));
            } else if (returnedFactoidList.size() == 1) { //如果只有一个,按次序取
                setTimeSlotValue(timeIntention, "start_time", returnedFactoidList.get(0),
                        tokenException.getOrDefault(returnedFactoidList.get(0).getToken(), false));
            }
        } else {
            if (index >= 0 && index < returnedFactoidList.size()) {
                SlotEntity slotEntity = returnedFactoidList.get(index);
                setTimeSlotValue(timeIntention, slot, slotEntity, tokenException.getOrDefault(slotEntity.getToken(), false));
            }
        }
        return;
    }

    /**
     * Runs Duckling on the query relative to reqTs and returns the kept entities, paired with a
     * map that flags token texts having an exceptional date-time model. Each reference value of
     * each factoid becomes its own SlotEntity, whose JSON gains schema and, when present,
     * raw_info. Entities are then grouped by LocaleUtils.groupFactoid and filtered per group by
     * locale through regionFestivalFilter, and only the first survivor of each group is kept. On
     * any failure the error is logged and whatever was collected so far is returned, so the pair
     * itself is never null.
     */
    public static Pair<List<SlotEntity>, Map<String, Boolean>> extractFactoidEntity(String query, long reqTs, String locale) {
        List<SlotEntity> ret = new ArrayList<>();
        Map<String, Boolean> tokenExceptions = new HashMap<>();
        try {

            List<SlotEntity> factoidList = new ArrayList<>();

            // A reqTs of zero or less means the current time; otherwise the epoch milliseconds are
            // read in the JVM default zone. Duckling always receives Locale.CHINA, while the
            // locale argument only drives the festival filter.
            ZonedDateTime zonedRefTime = reqTs <= 0 ? ZonedDateTime.now() : ZonedDateTime.ofInstant(Instant.ofEpochMilli(reqTs), ZoneId.systemDefault());

            for (FactoidEntity factoidEntity : DUCKLING_PARSER.extract(query,
                    new Types.Context(zonedRefTime, Locale.CHINA), OPTIONS, DOMAIN).getFactoids()) {
                // Tokens that exactly match these two phrases are dropped; the inline comment
                // marks them as durations.
                if (factoidEntity.getToken().matches("^(一天|过去几天)$")) { //这些属于时长
                    continue;
                }

                // One exceptional model is enough to flag a token. The map is keyed by token text,
                // so identical tokens share one flag.
                for (DateTimeModel dateTimeModel : factoidEntity.getRefDateTimeModelMap().values()) {
                    if (dateTimeModel.isExceptional()) {
                        tokenExceptions.put(factoidEntity.getToken(), true);
                        break;
                    }

                }

                for (String refValKey : factoidEntity.getRefValues().keySet()) {
                    String refVal = factoidEntity.getRefValues().get(refValKey);
                    try {
                        // If the value is not JSON, the error is logged and the raw string is
                        // stored as it came.
                        JSONObject refObj = new JSONObject(refVal);
                        refObj.put("schema", factoidEntity.getSchema());
                        if (factoidEntity.getDateTimeRawInfo() != null) {
                            // raw_info is the Gson serialization of the raw info, parsed back so
                            // that it nests as a JSON object rather than as a string.
                            JSONObject rawObj = new JSONObject(GsonUtils.gson.toJson(factoidEntity.getDateTimeRawInfo()));
                            refObj.put("raw_info", rawObj);
                        }
                        refVal = refObj.toString();
                    } catch (Exception e) {
                        logger.error("parse factoid refvalue failed:{}", refVal);
                    }

                    factoidList.add(new SlotEntity(factoidEntity.getToken(), factoidEntity.getNormToken(), factoidEntity.getBeginIndex(),
                            factoidEntity.getEndIndex(),
                            refValKey, refVal));
                }

            }

            Map<Integer, List<SlotEntity>> intentFactoidMap = LocaleUtils.groupFactoid(factoidList);
            for (List<SlotEntity> factoids : intentFactoidMap.values()) {
                List<SlotEntity> regionFestivals = LocaleUtils.regionFestivalFilter(locale, factoids);
                if (!regionFestivals.isEmpty()) {
                    //选用第一个factoid
                    ret.add(regionFestivals.get(0));
                }
            }
        } catch (Exception e) {
            logger.warn("extract factoid failed, token: {}", query, e);
        }

        return new ImmutablePair<>(ret, tokenExceptions);
    }

    /**
     * Returns norm_token when festivalFlag is true. It returns the empty string when the flag is
     * false, when it is missing, or when the JSON is invalid.
     */
    public static String extractFestival(String factoidStr) {
        String festival = "";
        try {
            JSONObject factoid = new JSONObject(factoidStr);
            if (factoid.getBoolean("festivalFlag")) {
                festival = factoid.getString("norm_token");
            }
        } catch (Exception e) {
            logger.warn("extract festival failed: {}", factoidStr);
        }
        return festival;
    }

    /**
     * duration 取 start_ts 的年份, 其他取 ts 的年份
     */
    public static int extractYear(String factoidStr) {
        // Timestamps are read in the JVM default zone; any parse failure falls back to the current
        // year instead of throwing.
        try {
            JSONObject factoid = new JSONObject(factoidStr);
            String type = factoid.getString("type");
            if ("duration".equals(type)) {
                return new DateTime(Long.parseLong(factoid.getString("start_ts"))).getYear();
            }
            return new DateTime(Long.parseLong(factoid.getString("ts"))).getYear();
        } catch (Exception e) {
            logger.warn("extract year failed: {}", factoidStr);
        }
        return new DateTime().getYear();
    }

    /**
     * Returns start_ts and end_ts of a duration factoid, or (0, 0) when either one is missing or
     * non-numeric.
     */
    public static Pair<Long, Long> getDurationTs(String factoid) {
        try {
            JSONObject dur = new JSONObject(factoid);
            long startTs = Long.parseLong(dur.getString("start_ts"));
            long endTs = Long.parseLong(dur.getString("end_ts"));
            return new ImmutablePair<>(startTs, endTs);
        } catch (Exception e) {
            logger.warn("extract duration failed: {}", factoid, e);
        }
        return new ImmutablePair<>(0L, 0L);
    }

    /**
     * The end slot value wins when both slots are filled; the empty string is returned when
     * neither is.
     */
    public static String getTargetSlotValue(TimeIntention timeIntention) {
        if (StringUtils.isNotBlank(timeIntention.getEndTime())) {
            return timeIntention.getEndTime();
        } else if (StringUtils.isNotBlank(timeIntention.getStartTime())) {
            return timeIntention.getStartTime();
        } else {
            return "";
        }
    }

    /**
     * Re-extracts each non-blank token into its own slot, taking the first entity by position;
     * setTimeSlotValue leaves slots that already hold a value untouched.
     */
    public static void setSlotValue(TimeIntention timeIntention, long reqTs, String locale) {
        if (StringUtils.isNotBlank(timeIntention.getStartTimeToken())) {
            FactoidUtil.extractFactoidAndSetSlotValue(timeIntention.getStartTimeToken(), "start_time", 0, timeIntention, reqTs, locale);
        }

        if (StringUtils.isNotBlank(timeIntention.getEndTimeToken())) {
            FactoidUtil.extractFactoidAndSetSlotValue(timeIntention.getEndTimeToken(), "end_time", 0, timeIntention, reqTs, locale);
        }
    }

    /**
     * Fills the named slot only while its value is still blank, so repeated calls never overwrite
     * it. An existing token is kept unless the value is exceptional. For an exceptional value, the
     * token is rebuilt from the slot timestamp: month and day for type date, hour and minute for
     * date_time, and left unchanged for other types.
     */
    private static void setTimeSlotValue(TimeIntention timeIntention, String slot, SlotEntity slotEntity, boolean tokenException) {

        if ("start_time".equals(slot) && StringUtils.isBlank(timeIntention.getStartTime())) {
            timeIntention.setStartTime(slotEntity.getSlotValue());
            timeIntention.setStartTimeException(tokenException);
            if (StringUtils.isBlank(timeIntention.getStartTimeToken())) {
                timeIntention.setStartTimeToken(slotEntity.getToken());
            }

            // Joda formats this in the JVM default zone.
            DateTime dt = new DateTime(timeIntention.getStartTimeTs());
            //异常的时间,用格式化后的日期/时间替换token
            if (timeIntention.isStartTimeException()) {
                if (StringUtils.equals(timeIntention.getStartTimeType(), "date")) {
                    timeIntention.setStartTimeToken(dt.toString(DateTimePattern.monthDayFormat));
                } else if (StringUtils.equals(timeIntention.getStartTimeType(), "date_time")) {
                    timeIntention.setStartTimeToken(dt.toString(DateTimePattern.timeFormat));
                }
            }
        } else if ("end_time".equals(slot) && StringUtils.isBlank(timeIntention.getEndTime())) {
            timeIntention.setEndTime(slotEntity.getSlotValue());
            timeIntention.setEndTimeException(tokenException);
            if (StringUtils.isBlank(timeIntention.getEndTimeToken())) {
                timeIntention.setEndTimeToken(slotEntity.getToken());
            }

            DateTime dt = new DateTime(timeIntention.getEndTimeTs());
            //异常的时间,用格式化后的日期/时间替换token
            if (timeIntention.isEndTimeException()) {
                if (StringUtils.equals(timeIntention.getEndTimeType(), "date")) {
                    timeIntention.setEndTimeToken(dt.toString(DateTimePattern.monthDayFormat));
                } else if (StringUtils.equals(timeIntention.getEndTimeType(), "date_time")) {
                    timeIntention.setEndTimeToken(dt.toString(DateTimePattern.timeFormat));
                }
            }

        }
    }

    /**
     * Milliseconds per unit, used as divisors by durationConvert; a month is 30 days (2592000000 /
     * 86400000 = 30) and a year is 365 days.
     */
    private static Map<String, Long> units = new HashMap<String, Long>() {{
        put("second", 1000l);
        put("minute", 60000l);
        put("hour", 3600000l);
        put("day", 86400000l);
        put("week", 604800000l);
        put("month", 2592000000l);
        put("year", 31536000000l);
    }};

    /**
     * Maps single digits 0 to 9 to Chinese numeral characters; convertArabToZhDigit returns "" for
     * anything else, so 10 or -1 gives an empty string.
     */
    private static final Map<Long, String> Arab2Zh = new HashMap<Long, String>() {{
       put(0l, "零");
       put(1l, "一");
       put(2l, "二");
       put(3l, "三");
       put(4l, "四");
       put(5l, "五");
       put(6l, "六");
       put(7l, "七");
       put(8l, "八");
       put(9l, "九");
    }};

    public static String convertArabToZhDigit(long num) {
        return Arab2Zh.getOrDefault(num, "");
    }

    /**
     * Exposes the shared parser and options so that other code extracts with the same settings.
     */
    public static DucklingParser getDucklingParser() {
        return DUCKLING_PARSER;
    }

    public static Types.Options getOptions() {
        return OPTIONS;
    }
}
