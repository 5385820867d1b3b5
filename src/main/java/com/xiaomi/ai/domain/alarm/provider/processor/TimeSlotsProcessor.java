/*
 * Normalizes and corrects the time slots of an AlarmIntention, where date time, end date time,
 * offset and duration are each held as a JSON string with fields such as token, type and
 * timestamps. process runs a fixed sequence on one intention. It first drops illegal or
 * conflicting slots and merges duration with date time. It then splits "X点到Y点" style ranges into
 * start and end date times and moves "明…" times spoken before 4 a.m. back one day. Next it rejects
 * times outside the allowed window or rolls past times forward, then widens part-of-day durations
 * for non-create operations, strips the "exceptional":false text and sets the event timestamp.
 * Every step mutates the passed intention in place, and rebuilt slots come from the two JSON
 * builder methods, so later steps read the fields those builders write.
 */
package com.xiaomi.ai.domain.alarm.provider.processor;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.SpeakTime;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Type;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizeResult;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;

import java.util.List;
import java.util.TimeZone;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields, so each call works only on the intention passed in; process is the entry
 * point and checkTimeSlot can also be called statically.
 */
public class TimeSlotsProcessor {

    private final static Logger LOGGER = LoggerFactory.getLogger(TimeSlotsProcessor.class);
    /**
     * Shared Gson used both to serialize DateTimeModel objects before they are reparsed as JSON
     * and to log the whole intention at the end of process.
     */
    private final static Gson gson = GsonUtils.gson();
    /**
     * String.matches needs a whole-string match, so a date time is dropped only when its token is
     * exactly one of these words for "now", not when it merely contains one.
     */
    private static final String badDateTimeTokenPattern = "(现在|当前|此时|此刻|此时此刻|目前|这会儿)";
    /**
     * Matches a token that begins with 明 followed by one of the listed day or period characters;
     * the lazy tail lets anything follow, and matchDawnCondition uses it to spot "tomorrow …"
     * tokens.
     */
    private static final String startWithTomorrowTokenPattern = "^明[天日早中午晚夜上下傍凌晨].*?";

    /**
     * Nothing is checked unless both an action and some time slot exist. Each later step may null
     * out a slot, and the final merge only sees what survived.
     */
    public static void checkTimeSlot(AlarmIntention intention) {
        if (!intention.isSetAction() || !intention.isSetTime()) {
            return;
        }
        //datetime与offset同时出现，以offset为准
        if (intention.isSetDateTime() && intention.isSetOffset()) {
            // When both slots exist, the date time is dropped only if its JSON text mentions
            // "offset"; otherwise both are kept.
            if (intention.getDateTime().contains("offset")) {
                intention.setDateTime(null);
            }
        }
        if (intention.isSetDateTime()) {
            // Legality is checked before fromObject is called, so the token lookup below only runs
            // on JSON that passed TimeUtils validation; optString yields an empty string for a
            // missing token, which never matches the "now" pattern.
            if ((!TimeUtils.isDateTimeSlotLegal(intention.getDateTime()))) {
                intention.setDateTime(null);
            } else if (JSONObject.fromObject(intention.getDateTime()).optString("token").matches(badDateTimeTokenPattern)) {
                intention.setDateTime(null);
            }
        }
        // An illegal offset is cleared on its own and does not affect the date time or duration.
        if (intention.isSetOffset() && !TimeUtils.isOffsetSlotLegal(intention.getOffset())) {
            intention.setOffset(null);
        }
        if (intention.isSetDuration()) {
            if (!TimeUtils.isDurationSlotLegal(intention.getDuration())) {
                intention.setDuration(null);
            } else {
                JSONObject durationSlotValue = JSONObject.fromObject(intention.getDuration());
                // getString needs the token key, which a duration that passed the legality check
                // is expected to carry.
                String token = durationSlotValue.getString("token");
                // For a create operation, a duration token such as "3点到5点" is turned into a start
                // date time and an end date time. The duration slot itself is left set here.
                if (token.matches(".+点.*?到.+点.*?") && intention.isCreateOperation()) {
                    Pair<String, String> dateTimePair = TimeUtils.splitSpecifiedTimeDuration(token,
                            intention.getRelativeTimestamp(), intention.getTimeZoneId(), true);
                    // Either side of the pair may be null; each one is written only when present,
                    // so a partial split still sets whichever end was recognized.
                    if (dateTimePair != null) {
                        if (dateTimePair.getLeft() != null) {
                            intention.setDateTime(dateTimePair.getLeft());
                        }
                        if (dateTimePair.getRight() != null) {
                            intention.setEndDateTime(dateTimePair.getRight());
                        }
                    }
                }
            }
        }
        // 解析到duration时间槽 但未到起始时间槽时,需要检验duration和dateTIme槽的合并情况。
        if (!intention.isSetDuration() || !intention.isSetDateTime() || intention.isSetEndDateTime()) {
            // Reached only with a duration and a date time but no end date time. The range-split
            // case above returns here once it has written an end date time.
            return;
        }
        JSONObject jsonDuration = JSONObject.fromObject(intention.getDuration());
        JSONObject jsonDateTime = JSONObject.fromObject(intention.getDateTime());
        // TimeUtils.dateTimeMerge combines the two tokens against the request time and zone. Its
        // result is used only when it is non-empty and describes a date_time.
        String mergedDateTimeString = TimeUtils.dateTimeMerge(
                jsonDuration.getString("token"),
                jsonDateTime.getString("token"),
                jsonDateTime.getString("type"),
                intention.getRelativeTimestamp(), intention.getTimeZoneId(), true);
        if (StringUtils.isNotEmpty(mergedDateTimeString) && mergedDateTimeString.contains("date_time")) {
            intention.setDateTime(mergedDateTimeString);
            // After a successful merge the duration is cleared, leaving one point in time instead
            // of two competing slots.
            intention.setDuration(null);
        }
    }

    /**
     * Removes the literal text ,"exceptional":false from each set slot. This relies on that exact
     * spelling with no spaces and with a leading comma, so a true value or a first-position key is
     * left untouched.
     */
    private void cleanTimeSlot(AlarmIntention intention) {
        if (intention.isSetDateTime()) {
            intention.setDateTime(intention.getDateTime().replace(",\"exceptional\":false", ""));
        }
        if (intention.isSetEndDateTime()) {
            intention.setEndDateTime(intention.getEndDateTime().replace(",\"exceptional\":false", ""));
        }
        if (intention.isSetDuration()) {
            intention.setDuration(intention.getDuration().replace(",\"exceptional\":false", ""));
        }
        if (intention.isSetOffset()) {
            intention.setOffset(intention.getOffset().replace(",\"exceptional\":false", ""));
        }
    }

    /**
     * Builds a date_time JSON string for one instant: the model is serialized by Gson, reparsed
     * into a JSONObject, and then given token and value_timestamp. Other methods read
     * value_timestamp and token back from these strings.
     */
    private String datetimeToDateTimeModelStr(DateTime dateTime, String token, Long relativeTimestamp, String timeZone) {
        SpeakTime speakTime = new SpeakTime(dateTime, relativeTimestamp, timeZone);

        DateTimeModel timeModel = new DateTimeModel();
        timeModel.setType("date_time");
        timeModel.setFestivalFlag(false);
        // The value field is the instant rendered in the given zone, while value_timestamp below
        // keeps the zone-free epoch milliseconds.
        timeModel.setValue(dateTime.toString(TimeZone.getTimeZone(timeZone)));
        timeModel.setGrain("date_time");
        timeModel.setSubType("concrete");
        JSONObject dateTimeModel = JSONObject.fromObject(gson.toJson(timeModel));
        // A null or empty token is replaced with the spoken form from SpeakTime; calculateRingTime
        // passes null when it builds a new time and has no wording to keep.
        if (StringUtils.isEmpty(token)) {
            dateTimeModel.put("token", speakTime.toSpeak(false));
        } else {
            dateTimeModel.put("token", token);
        }
        dateTimeModel.put("value_timestamp", dateTime.getMillis());
        return dateTimeModel.toString();
    }

    /**
     * When matchDawnCondition holds, the intention is flagged as a midnight case and every set
     * duration, date time and end date time moves back one day. Each 明 in its token becomes 今. For
     * example, at 01:30 a "明天早上7点" resolved to 07:00 on the next calendar day becomes 07:00 of the
     * current day with token "今天早上7点".
     */
    private void dawnConditionTimeTransform(AlarmIntention intention) {
        if (!matchDawnCondition(intention)) {
            return;
        }
        intention.setIsMidnightCondition(true);
        if (intention.isSetDuration()) {
            JSONObject durationJson = JSONObject.fromObject(intention.getDuration());
            long endTimestamp = durationJson.getLong("end_timestamp");
            long startTimestamp = durationJson.getLong("start_timestamp");
            DateTime oldStartTime = new DateTime(startTimestamp, intention.getTimeZoneId());
            DateTime oldEndTime = new DateTime(endTimestamp, intention.getTimeZoneId());
            // replace changes every 明 in the token, not only the first one.
            String token = durationJson.getString("token").replace("明", "今");
            // Both ends of the duration shift by the same day, so the length of the range is
            // preserved.
            intention.setDuration(durationToDateTimeModelStr(oldStartTime.plusDays(-1), oldEndTime.plusDays(-1),
                    token, intention.getTimeZoneId()));
        }
        if (intention.isSetDateTime()) {
            JSONObject dateTimeJson = JSONObject.fromObject(intention.getDateTime());
            String token = dateTimeJson.getString("token");
            long valueTimestamp = dateTimeJson.getLong("value_timestamp");
            DateTime oldDateTime = new DateTime(valueTimestamp, intention.getTimeZoneId());
            token = token.replace("明", "今");
            // The shifted time keeps the rewritten token, so SpeakTime is not used here.
            intention.setDateTime(datetimeToDateTimeModelStr(oldDateTime.plusDays(-1), token,
                    intention.getRelativeTimestamp(), intention.getTimeZoneId()));
        }
        if (intention.isSetEndDateTime()) {
            JSONObject endDateTimeJson = JSONObject.fromObject(intention.getEndDateTime());
            String token = endDateTimeJson.getString("token");
            long valueTimestamp = endDateTimeJson.getLong("value_timestamp");
            DateTime oldDateTime = new DateTime(valueTimestamp, intention.getTimeZoneId());
            token = token.replace("明", "今");
            intention.setEndDateTime(datetimeToDateTimeModelStr(oldDateTime.plusDays(-1), token,
                    intention.getRelativeTimestamp(), intention.getTimeZoneId()));
        }
    }

    /**
     * Builds a duration JSON string for a start/end pair and adds token, start_timestamp and
     * end_timestamp, which matchDawnCondition, calculateRingTime and
     * nonCreateOperationDurationOverWrite read back.
     */
    private String durationToDateTimeModelStr(DateTime startTime, DateTime endTime, String token, String timeZone) {
        TimeZone targetTimeZone = TimeZone.getTimeZone(timeZone);
        DateTimeModel timeModel = new DateTimeModel();
        timeModel.setType("duration");
        timeModel.setFestivalFlag(false);
        timeModel.setStart(startTime.toString(targetTimeZone));
        timeModel.setEnd(endTime.toString(targetTimeZone));
        //token 含有一天中的时段时 grain 为 part_of_day，否则为 date
        timeModel.setGrain(TimeUtils.getPeriodInDayStr(token).length() > 0 ? "part_of_day" : "date");
        // Gson output is reparsed so the extra keys can be put into the same JSON object.
        JSONObject result = JSONObject.fromObject(gson.toJson(timeModel));

        result.put("token", token);
        result.put("start_timestamp", startTime.getMillis());
        result.put("end_timestamp", endTime.getMillis());
        return result.toString();
    }

    /**
     * Copies the offset JSON into the date time slot only when no date time exists, so an existing
     * date time always wins.
     */
    private void fillDateTimeWithOffset(AlarmIntention intention) {
        if (intention.isSetOffset() && !intention.isSetDateTime()) {
            intention.setDateTime(intention.getOffset());
        }
    }

    /**
     * The event timestamp comes from the date time's value_timestamp when one exists, otherwise
     * from the offset. With neither slot it is left unchanged.
     */
    private void fillEventTimestamp(AlarmIntention intention) {
        if (intention.isSetDateTime()) {
            JSONObject dateTimeJson = JSONObject.fromObject(intention.getDateTime());
            intention.setEventTimestamp(dateTimeJson.getLong("value_timestamp"));
        } else if (intention.isSetOffset()) {
            JSONObject offsetJson = JSONObject.fromObject(intention.getOffset());
            intention.setEventTimestamp(offsetJson.getLong("value_timestamp"));
        }
    }

    /**
     * Decides whether a time spoken between 00:00 and 03:59 with a "明…" token should be read as
     * the coming morning of the current day. Only alarm, reminder or timer actions qualify, and
     * cycle intentions are excluded.
     */
    private Boolean matchDawnCondition(AlarmIntention intention) {
        // String.valueOf turns a null action into "null", which fails the match and returns false.
        if (!String.valueOf(intention.getAction()).matches("alarm|reminder|timer")) {
            return false;
        }
        if (intention.isCycleCircle()) {
            return false;
        }

        DateTime relativeTime = new DateTime(intention.getRelativeTimestamp(), intention.getTimeZoneId());
        // Only request times whose hour of day is 0, 1, 2 or 3 can qualify.
        if (!(relativeTime.getHourOfDay() >= 0 && relativeTime.getHourOfDay() < 4)) {
            return false;
        }

        // A create operation needs a date time. Its hour must be at least 4, its token must start
        // with 明 plus a day or period character, and its time of day must be more than an hour
        // after now.
        if (intention.isCreateOperation()) {
            if (!intention.isSetDateTime()) {
                return false;
            }
            JSONObject dateTimeJson = JSONObject.fromObject(intention.getDateTime());
            DateTime dateTime = new DateTime(dateTimeJson.getLong("value_timestamp"), intention.getTimeZoneId());
            boolean isValidHour = dateTime.getHourOfDay() >= 4;
            boolean isStartWithTomorrow = JSONObject.fromObject(intention.getDateTime()).getString("token").matches(startWithTomorrowTokenPattern);
            // Compares seconds within the day and ignores the date. For example, with now at 01:30
            // (5400) and a target of 07:00 (25200), 25200 - 5400 = 19800 > 3600, so this is true.
            boolean isLaterThanOneHour = dateTime.getSecondOfDay() - relativeTime.getSecondOfDay() > 3600;
            // True only when all three conditions hold.
            return !(!isValidHour || !isStartWithTomorrow || !isLaterThanOneHour);
        } else {
            // For other operations at least one of date time or duration must be set; the date
            // time is checked first and the duration only when no date time exists.
            if (!(!intention.isSetDateTime() && !intention.isSetDuration())) {

                if (intention.isSetDateTime()) {
                    JSONObject dateTimeJson = JSONObject.fromObject(intention.getDateTime());
                    String token = dateTimeJson.getString("token");
                    long valueTimestamp = dateTimeJson.getLong("value_timestamp");
                    DateTime dateTime = new DateTime(valueTimestamp, intention.getTimeZoneId());
                    boolean isValidHour = dateTime.getHourOfDay() >= 4;
                    if (!isValidHour) {
                        return false;
                    }
                    // 时间不能跨24小时
                    if (dateTime.getSecondOfDay() - relativeTime.getSecondOfDay() > 24 * 60 * 60) {
                        return false;
                    }
                    return token.matches(startWithTomorrowTokenPattern);
                } else if (intention.isSetDuration()) {
                    JSONObject durationJson = JSONObject.fromObject(intention.getDuration());
                    String token = durationJson.getString("token");
                    long startTimestamp = durationJson.getLong("start_timestamp");
                    long endTimestamp = durationJson.getLong("end_timestamp");
                    DateTime endTime = new DateTime(endTimestamp, intention.getTimeZoneId());

                    // 时间段不能跨24小时
                    if (endTimestamp - startTimestamp > TimeUtils.DAY) {
                        return false;
                    }
                    // For durations the hour test uses the end time, not the start.
                    boolean isValidHour = endTime.getHourOfDay() >= 4;
                    if (!isValidHour) {
                        return false;
                    }
                    return token.matches(startWithTomorrowTokenPattern);
                }
            }
        }
        // Reached when no date time or duration is set.
        return false;
    }

    private boolean needTransformTime(AlarmIntention intention) {
        // Null-safe guard: calculateRingTime does nothing for a null intention, one already marked
        // unsupported, or one missing action or time.
        return intention != null &&
                !intention.isActionNotSupported() && intention.isSetAction() && intention.isSetTime();
    }

    private void splitSpecifiedTimeDuration(AlarmIntention intention) {
        // Runs only for create operations that still lack enough slots; checkTimeSlot has already
        // split such ranges when they were present at that point.
        if (!intention.isCreateOperation() || intention.hasEnoughSlotForCreateIntention()) {
            return;
        }
        if (intention.isSetDuration()) {
            JSONObject durationSlotValue = JSONObject.fromObject(intention.getDuration());
            String token = durationSlotValue.getString("token");
            // The token must contain a clock hour, then 到, then another clock hour, such as
            // "8点到10点半".
            if (!token.matches(".+点.*?到.+点.*?")) {
                return;
            }
            Pair<String, String> dateTimePair = TimeUtils.splitSpecifiedTimeDuration(token,
                    intention.getRelativeTimestamp(), intention.getTimeZoneId(), true);
            if (dateTimePair != null && dateTimePair.getLeft() != null) {
                intention.setDateTime(dateTimePair.getLeft());
                // The duration is cleared only when both ends were produced. With just a start,
                // the date time is set and the duration stays.
                if (dateTimePair.getRight() != null) {
                    intention.setEndDateTime(dateTimePair.getRight());
                    intention.setDuration(null);
                }
            }
        }
    }

    /**
     * 设置3点35到5点；设置3点到4点半等时间槽解析为两个时间
     * 设置3点半到4点半闹钟能够完成时间槽提取，不做强制转换闹钟
     */
    private void splitTwoTimeDateTime(AlarmIntention intention) {
        // Handles a date time token made of two clock times written back to back with no
        // connecting word.
        if (!intention.isSetDateTime()) {
            return;
        }
        JSONObject durationJson = JSONObject.fromObject(intention.getDateTime());
        String token = durationJson.getString("token");
        // Needs a whole-token match of one to three digits or numerals with 点, again with 点, and
        // an optional suffix such as 半, 整, 钟 or a minute count, for example "3点5点" or "三点四点半".
        if (!token.matches("[0-9一二三四五六七八九十两零]{1,3}点[0-9一二三四五六七八九十两零]{1,3}点(半|整|钟|[0-9一二三四五六七八九十两零]{1,3}分?钟?)?")) {
            return;
        }
        // Inserting 到 after the first 点 turns "3点5点" into "3点到5点", the form that
        // TimeUtils.splitSpecifiedTimeDuration and extractTime parse as a range.
        token = token.replaceFirst("点", "点到");
        if (intention.isCreateOperation()) {
            Pair<String, String> dateTimePair = TimeUtils.splitSpecifiedTimeDuration(token,
                    intention.getRelativeTimestamp(), intention.getTimeZoneId(), true);
            if (dateTimePair != null && dateTimePair.getLeft() != null) {
                intention.setDateTime(dateTimePair.getLeft());
                if (dateTimePair.getRight() != null) {
                    intention.setEndDateTime(dateTimePair.getRight());
                }
            }
        } else {
            // For non-create operations the rewritten token is re-extracted. Only the first result
            // is used, and it replaces the date time or sets a duration depending on its concept.
            // In the duration case the old date time is left as is, and an empty result changes
            // nothing.
            List<RecognizeResult> results = TimeUtils.extractTime(token, intention.getRelativeTimestamp(), intention.getTimeZoneId(), true);
            if (!results.isEmpty()) {
                if (results.get(0).getSysConcept().contains("datetime")) {
                    intention.setDateTime(results.get(0).getValue());
                } else if (results.get(0).getSysConcept().contains("duration")) {
                    intention.setDuration(results.get(0).getValue());
                }
            }
        }

    }

    /**
     * Validates and corrects the ring time. One-off intentions check offset first, then date time,
     * then duration, and each out-of-range case sets a Type and marks the action unsupported.
     * Cycle intentions instead move the date time to the next matching occurrence.
     */
    public void calculateRingTime(AlarmIntention intention) {
        if (!needTransformTime(intention)) {
            return;
        }
        long relativeTimestamp = intention.getRelativeTimestamp();
        if (intention.isOnceCircle()) {
            // 单次闹钟需要对时间戳进行校验（315532800000L 毫秒即十年）
            if (intention.isSetOffset()) {
                JSONObject offsetJson = JSONObject.fromObject(intention.getOffset());
                long timestamp = offsetJson.getLong("value_timestamp");
                // For create operations the checks are ordered: too far ahead gives TOO_LONG, at
                // or before now gives PAST_DATETIME, and sooner than TOO_SHORT_TIME from now gives
                // TOO_SHORT. Other operations accept past times back to TOO_LONG_TIME ago.
                if (intention.isCreateOperation()) {
                    if (timestamp >= TimeUtils.TOO_LONG_TIME + relativeTimestamp) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                    } else if (timestamp <= relativeTimestamp) {
                        intention.setType(Type.PAST_DATETIME);
                        intention.setActionNotSupported();
                    } else if (timestamp < relativeTimestamp + TimeUtils.TOO_SHORT_TIME) {
                        intention.setType(Type.TOO_SHORT);
                        intention.setActionNotSupported();
                    }
                } else {
                    if (timestamp >= relativeTimestamp + TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                    } else if (timestamp < relativeTimestamp - TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG_AGO);
                        intention.setActionNotSupported();
                    }
                }
            } else if (intention.isSetDateTime()) {
                JSONObject dateTimeJson = JSONObject.fromObject(intention.getDateTime());
                String token = dateTimeJson.getString("token");
                long valueTimestamp = dateTimeJson.getLong("value_timestamp");
                boolean isFixedTime = TimeUtils.isFixedTime(token);

                // Non-create operations only get the window check from TOO_LONG_TIME before now up
                // to TOO_LONG_TIME after now; their time is never rolled forward.
                if (intention.isNonCreateOperation()) {
                    if (valueTimestamp >= relativeTimestamp + TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                    } else if (valueTimestamp < relativeTimestamp - TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG_AGO);
                        intention.setActionNotSupported();
                    }
                    return;
                }

                if (valueTimestamp >= relativeTimestamp + TimeUtils.TOO_LONG_TIME) {
                    intention.setType(Type.TOO_LONG);
                    intention.setActionNotSupported();
                    return;
                }

                // A fixed time is only checked as past or too close and is never moved.
                if (isFixedTime) {
                    if (valueTimestamp <= relativeTimestamp) {
                        intention.setType(Type.PAST_DATETIME);
                        intention.setActionNotSupported();
                    } else if (valueTimestamp < relativeTimestamp + TimeUtils.TOO_SHORT_TIME) {
                        intention.setType(Type.TOO_SHORT);
                        intention.setActionNotSupported();
                    }
                    return;
                }

                // 时间未过则不需要修正
                if (valueTimestamp > relativeTimestamp) {
                    return;
                }

                DateTime dateTime = new DateTime(valueTimestamp, intention.getTimeZoneId());
                String token1 = "";
                // Removing 过 lets "过11点10分" be classified as a bare time, and the rebuilt token
                // then omits it.
                token = token.replace("过", "");
                // 检查是否有endDateTime
                DateTime dateTime1 = null;
                // When an end date time exists it is moved by the same rule as the start, with its
                // own token.
                if (intention.isSetEndDateTime()) {
                    JSONObject endDateTimeJson = JSONObject.fromObject(intention.getEndDateTime());
                    token1 = endDateTimeJson.getString("token");
                    long valueTimestamp1 = endDateTimeJson.getLong("value_timestamp");
                    dateTime1 = new DateTime(valueTimestamp1, intention.getTimeZoneId());

                }
                // 修正2: 过11点10分 ==> 明天 11:10
                if (TimeUtils.isOnlyTime(token)) {
                    // A bare time already past with an hour after 12 moves to the same time
                    // tomorrow. For example, at 20:00 a "19点" resolved to today 19:00 becomes
                    // tomorrow 19:00 with token "明天19点".
                    if (dateTime.getHourOfDay() > 12) {
                        intention.setDateTime(
                                datetimeToDateTimeModelStr(dateTime.plusDays(1), "明天" + token,
                                        relativeTimestamp, intention.getTimeZoneId()));
                        if (dateTime1 != null) {
                            intention.setEndDateTime(
                                    datetimeToDateTimeModelStr(dateTime1.plusDays(1),
                                            "明天" + token1,
                                            intention.getRelativeTimestamp(),
                                            intention.getTimeZoneId()));
                        }
                    } else if (token.equals("零点") || token.equals("0点")) {
                        intention.setDateTime(
                                datetimeToDateTimeModelStr(dateTime.plusDays(1), "明天" + token,
                                        relativeTimestamp, intention.getTimeZoneId()));
                        if (dateTime1 != null) {
                            intention.setEndDateTime(
                                    datetimeToDateTimeModelStr(dateTime1.plusDays(1),
                                            "明天" + token1,
                                            intention.getRelativeTimestamp(),
                                            intention.getTimeZoneId()));
                        }
                    } else {
                        // Other bare times with an hour of 12 or less are first read as the
                        // half-day later. For example, at 15:00 "8点" resolved to 08:00 today
                        // becomes 20:00 today. At 21:00 that 20:00 is still not after now, so
                        // another 12 hours give 08:00 tomorrow.
                        DateTime dateTime2 = dateTime.plusHours(12);
                        // The start decides add12Hours, and the end reuses it, so both ends move
                        // by the same amount; the null token makes SpeakTime generate the spoken
                        // text.
                        boolean add12Hours = (dateTime2.getMillis() <= intention.getRelativeTimestamp());
                        intention.setDateTime(
                                datetimeToDateTimeModelStr(add12Hours ? dateTime2.plusHours(12) : dateTime2, null,
                                        relativeTimestamp, intention.getTimeZoneId()));
                        if (dateTime1 != null) {
                            DateTime dateTime3 = dateTime1.plusHours(12);
                            intention.setEndDateTime(
                                    datetimeToDateTimeModelStr(
                                            add12Hours ? dateTime3.plusHours(12) : dateTime3, null,
                                            intention.getRelativeTimestamp(),
                                            intention.getTimeZoneId()));
                        }
                    }

                } else if (TimeUtils.isOnlyTimeWithPeriod(token)) {
                    // 修正3: 过凌晨四点33分 ==> 明天 凌晨4:33 当前时间为: 7:44
                    intention.setDateTime(
                            datetimeToDateTimeModelStr(dateTime.plusDays(1), "明天" + token,
                                    relativeTimestamp, intention.getTimeZoneId()));
                    if (dateTime1 != null) {
                        intention.setEndDateTime(
                                datetimeToDateTimeModelStr(dateTime1.plusDays(1),
                                        "明天" + token1,
                                        intention.getRelativeTimestamp(),
                                        intention.getTimeZoneId()));
                    }
                } else if (TimeUtils.getWeekDayStr(token).length() > 0
                        && TimeUtils.getCertainDayStr(token).length() == 0) {
                    // 修正 周五 -> 下周五(早于当前时间，则推迟7天)
                    intention.setDateTime(
                            datetimeToDateTimeModelStr(dateTime.plusDays(7), "下" + token,
                                    relativeTimestamp, intention.getTimeZoneId()));
                    if (dateTime1 != null) {
                        intention.setEndDateTime(
                                datetimeToDateTimeModelStr(dateTime1.plusDays(7),
                                        "下" + token1,
                                        intention.getRelativeTimestamp(),
                                        intention.getTimeZoneId()));
                    }
                } else if (TimeUtils.getDayNumberStr(token).length() > 0
                        && TimeUtils.getMonthStr(token).length() == 0) {
                    // 修正：只有日号没有月份时推迟一个月
                    intention.setDateTime(
                            datetimeToDateTimeModelStr(dateTime.plusMonths(1),
                                    "下个月" + token,
                                    relativeTimestamp, intention.getTimeZoneId()));
                    if (dateTime1 != null) {
                        intention.setEndDateTime(
                                datetimeToDateTimeModelStr(dateTime1.plusMonths(1),
                                        "下个月" + token1,
                                        intention.getRelativeTimestamp(),
                                        intention.getTimeZoneId()));
                    }
                } else if (TimeUtils.getMonthStr(token).length() > 0
                        && TimeUtils.getYearStr(token).length() == 0) {
                    intention.setDateTime(
                            datetimeToDateTimeModelStr(dateTime.plusYears(1), "明年" + token,
                                    relativeTimestamp, intention.getTimeZoneId()));
                    if (dateTime1 != null) {
                        intention.setEndDateTime(
                                datetimeToDateTimeModelStr(dateTime1.plusYears(1),
                                        "明年" + token1,
                                        intention.getRelativeTimestamp(),
                                        intention.getTimeZoneId()));
                    }
                }
            } else if (intention.isSetDuration()) {
                JSONObject durationJson = JSONObject.fromObject(intention.getDuration());
                long startTimestamp = durationJson.getLong("start_timestamp");
                long endTimestamp = durationJson.getLong("end_timestamp");
                String token = durationJson.getString("token");

                // Non-create durations are rejected when they start too far ahead, ended more than
                // TOO_LONG_TIME ago, or end too far ahead; otherwise they are kept as they are.
                if (intention.isNonCreateOperation()) {
                    if (startTimestamp >= relativeTimestamp + TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                    } else if (endTimestamp < relativeTimestamp - TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG_AGO);
                        intention.setActionNotSupported();
                    } else if (endTimestamp >= relativeTimestamp + TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                    }
                    return;
                }
                // A duration that ended more than TOO_LONG_TIME ago is rejected outright.
                if (endTimestamp < intention.getRelativeTimestamp() - TimeUtils.TOO_LONG_TIME) {
                    if (intention.isCreateOperation()) {
                        intention.setType(Type.PAST_DATETIME);
                    } else {
                        intention.setType(Type.TOO_LONG_AGO);
                    }
                    intention.setActionNotSupported();
                    return;
                }

                if (startTimestamp > intention.getRelativeTimestamp() + TimeUtils.TOO_LONG_TIME) {
                    intention.setType(Type.TOO_LONG);
                    intention.setActionNotSupported();
                    return;
                }

                // 固定时间只检查是否已过或过近
                if (TimeUtils.isFixedTime(token)) {
                    if (endTimestamp < intention.getRelativeTimestamp()) {
                        intention.setType(Type.PAST_DATETIME);
                        intention.setActionNotSupported();
                    } else if (endTimestamp < intention.getRelativeTimestamp() + TimeUtils.TOO_SHORT_TIME) {
                        intention.setType(Type.TOO_SHORT);
                        intention.setActionNotSupported();
                    }
                    return;
                }
                if (endTimestamp > intention.getRelativeTimestamp() + TimeUtils.TOO_LONG_TIME) {
                    intention.setType(Type.TOO_LONG);
                    intention.setActionNotSupported();
                    return;
                }
                /**
                 * 若干年的时间段从当前开始且过远时，置为错误
                 */
                if (token.matches("[两一二三四五六七八九十百千万亿0-9]+年") && Math.abs(startTimestamp - relativeTimestamp) < 5000L) {
                    if (endTimestamp >= TimeUtils.TOO_LONG_TIME + relativeTimestamp) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                        return;
                    }
                }
                // 时间段尚未结束则不需要进行转换
                if (endTimestamp > 30L + relativeTimestamp) {
                    return;
                }

                DateTime dateTime = new DateTime(startTimestamp, intention.getTimeZoneId());
                DateTime dateTime1 = new DateTime(endTimestamp, intention.getTimeZoneId());
                if (TimeUtils.isFixedTime(token)) {
                    if (startTimestamp >= relativeTimestamp + TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                    } else if (endTimestamp <= relativeTimestamp - TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG_AGO);
                        intention.setActionNotSupported();
                    } else if (endTimestamp <= relativeTimestamp) {
                        intention.setType(Type.PAST_DATETIME);
                        intention.setActionNotSupported();
                    }
                } else if (TimeUtils.isPeriodInDayStr(token)) {
                    // 修正7: 過凌晨四点到五点 ==> 凌晨4:00 - 5:00,当前时间为: 04:44
                    //      过明天凌晨四点到五点 ==> 凌晨4:00 - 5:00,当前时间为: 04:44, (如果时间在5点1分，则推迟一天)
                    String modifiedToken1 = "明天" + token;
                    intention.setDuration(durationToDateTimeModelStr(dateTime.plusDays(1), dateTime1.plusDays(1),
                            modifiedToken1, intention.getTimeZoneId()));
                } else if (TimeUtils.getWeekDayStr(token).length() > 0
                        && TimeUtils.getWeekPattern(token).length() == 0) {
                    String modifiedToken1 = "下" + token;
                    intention.setDuration(durationToDateTimeModelStr(dateTime.plusDays(7), dateTime1.plusDays(7),
                            modifiedToken1, intention.getTimeZoneId()));
                } else if (TimeUtils.getDayNumberStr(token).length() > 0
                        && TimeUtils.getMonthStr(token).length() == 0) {
                    String modifiedToken1 = "下个月" + token;
                    intention.setDuration(durationToDateTimeModelStr(dateTime.plusMonths(1), dateTime1.plusMonths(1),
                            modifiedToken1, intention.getTimeZoneId()));
                } else if (TimeUtils.getMonthStr(token).length() > 0
                        && TimeUtils.getYearStr(token).length() == 0) {
                    String modifiedToken1 = "明年" + token;
                    intention.setDuration(durationToDateTimeModelStr(dateTime.plusYears(1), dateTime1.plusYears(1),
                            modifiedToken1, intention.getTimeZoneId()));
                } else if (TimeUtils.isYearStr(token)) {
                    // 设置18年的时间 公历
                    if (startTimestamp >= relativeTimestamp + TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG);
                        intention.setActionNotSupported();
                    } else if (endTimestamp <= relativeTimestamp - TimeUtils.TOO_LONG_TIME) {
                        intention.setType(Type.TOO_LONG_AGO);
                        intention.setActionNotSupported();
                    } else if (endTimestamp <= relativeTimestamp) {
                        intention.setType(Type.PAST_DATETIME);
                        intention.setActionNotSupported();
                    }
                }
            }
        } else {
            // 周期性闹钟，需要把dateTime 设置为下一个合适的时间, 并且对endDateTime也要执行相同操作
            if (intention.isCreateOperation()) {
                // Cycle intentions are only adjusted for create operations, and only when a
                // non-empty date time exists.
                String dateTimeValue = intention.isSetDateTime() ? intention.getDateTime() : null;
                if (StringUtils.isEmpty(dateTimeValue)) {
                    return;
                }

                JSONObject dateTimeJson = JSONObject.fromObject(dateTimeValue);
                DateTime dateTime = new DateTime(dateTimeJson.getLong("value_timestamp"), intention.getTimeZoneId());
                // TimeUtils.selectNearestDateTime picks the next occurrence of the resolved time
                // for the cycle and its extra value. The rebuilt slot drops the old token in favor
                // of the spoken form.
                DateTime newDateTime = TimeUtils
                        .selectNearestDateTime(dateTime, intention.getCircle(), intention.getCircleExtra(), relativeTimestamp, intention.getTimeZoneId(), false);
                intention.setDateTime(datetimeToDateTimeModelStr(newDateTime, null, relativeTimestamp, intention.getTimeZoneId()));

                // 处理 end_timestamp
                if (intention.isSetEndDateTime()) {
                    JSONObject endDateTimeJson = JSONObject.fromObject(intention.getEndDateTime());
                    DateTime endDateTime = new DateTime(endDateTimeJson.getLong("value_timestamp"), intention.getTimeZoneId());
                    // The end keeps its original distance from the start. For example, a start of
                    // 07:00 and end of 07:30 give 1800 seconds, so a new start of 07:00 next
                    // Monday gets an end of 07:30.
                    long seconds = (endDateTime.getMillis() - dateTime.getMillis()) / 1000L;
                    DateTime newEndDateTime = newDateTime.plusSeconds((int) seconds);
                    intention.setEndDateTime(datetimeToDateTimeModelStr(newEndDateTime, null, intention.getRelativeTimestamp(), intention.getTimeZoneId()));
                }
            }
        }
    }

    /**
     * For non-create operations with a duration, both ends are snapped to fixed part-of-day bounds
     * chosen by the token's suffix. For example, "明天下午" becomes 13:00:00 to 17:59:59, each end
     * keeping its own date.
     */
    public void nonCreateOperationDurationOverWrite(AlarmIntention intention) {
        if (intention.isCreateOperation() || !intention.isSetDuration()) {
            return;
        }

        JSONObject durationJson = JSONObject.fromObject(intention.getDuration());
        long startTimestamp = durationJson.getLong("start_timestamp");
        long endTimestamp = durationJson.getLong("end_timestamp");
        String token = durationJson.getString("token");

        DateTime startTime = new DateTime(startTimestamp, intention.getTimeZoneId());
        DateTime endTime = new DateTime(endTimestamp, intention.getTimeZoneId());

        // Suffixes are tested in this order and only the first match applies; a token ending in
        // none of them keeps its times.
        if (token.endsWith("凌晨")) {
            startTime = startTime.withTime(0, 0, 0);
            endTime = endTime.withTime(5, 59, 59);
        } else if (token.endsWith("上午")) {
            startTime = startTime.withTime(6, 0, 0);
            endTime = endTime.withTime(11, 59, 59);
        } else if (token.endsWith("中午")) {
            startTime = startTime.withTime(12, 0, 0);
            endTime = endTime.withTime(12, 59, 59);
        } else if (token.endsWith("下午")) {
            startTime = startTime.withTime(13, 0, 0);
            endTime = endTime.withTime(17, 59, 59);
        } else if (token.endsWith("晚上")) {
            startTime = startTime.withTime(18, 0, 0);
            endTime = endTime.withTime(23, 59, 59);
        } else if (token.endsWith("早上")) {
            startTime = startTime.withTime(3, 0, 0);
            endTime = endTime.withTime(11, 0, 0);
        } else if (token.endsWith("傍晚")) {
            startTime = startTime.withTime(16, 0, 0);
            endTime = endTime.withTime(19, 0, 0);
        } else if (token.endsWith("夜晚")) {
            startTime = startTime.withTime(20, 0, 0);
            endTime = endTime.withTime(23, 59, 59);
        }
        // The duration is rebuilt even when no suffix matched, so its grain is recomputed from the
        // token each time.
        intention.setDuration(durationToDateTimeModelStr(startTime, endTime, token, intention.getTimeZoneId()));
    }

    /**
     * 1. 检查dateTime/duration, 清除slot.提取模型的错误
     * 2. 拆分时间槽
     * 3. 凌晨时段的时间修正
     * 4. 闹钟设置的时间或者周期不合理，需要把dateTime 设置为下一个合适的时间/周期
     */
    public void process(AlarmIntention intention, String refWord) {
        /**
         * 1. 检查dateTime/duration, 清除slot.提取模型的错误
         */
        checkTimeSlot(intention);

        /**
         * 2. 拆分时间槽
         */
        TimeUtils.durationToOffset(intention);

        /**
         * 拆分Duration槽位
         */
        splitSpecifiedTimeDuration(intention);
        // Runs after the duration split, so it only looks at the date time that the earlier steps
        // left, and before the dawn shift so the shift sees the split results.
        splitTwoTimeDateTime(intention);

        /**
         * 3. 凌晨时段的时间修正
         */
        dawnConditionTimeTransform(intention);

        /**
         * 4. 闹钟设置的时间或者周期不合理，需要把dateTime 设置为下一个合适的时间/周期
         */
        if (!intention.isPortraitIntention()) {
            // Portrait intentions skip range checks and rolling, so their times are never marked
            // unsupported here.
            calculateRingTime(intention);
        }

        // Runs after calculateRingTime, so the range checks there saw the duration bounds before
        // widening.
        nonCreateOperationDurationOverWrite(intention);

        // Cleanup runs after every slot rebuild above, so all final slot strings are stripped
        // before the event timestamp is read and the intention is logged.
        cleanTimeSlot(intention);
        // Placed after all corrections so the event timestamp reflects the final, possibly
        // rolled-forward, date time or offset.
        fillEventTimestamp(intention);

        // Logs the reference word together with the full intention serialized by the shared Gson
        // instance.
        LOGGER.info("{} {}", refWord, gson.toJson(intention));
    }
}
