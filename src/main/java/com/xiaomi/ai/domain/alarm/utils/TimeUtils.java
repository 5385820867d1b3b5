/*
 * Static helpers that turn Chinese time phrases into alarm slot JSON and find the next firing time
 * of recurring alarms. Regex constants spot fragments such as period of day, clock time, weekday,
 * relative day, month and year. dateTimeMerge, durationMerge and splitDuration join or split
 * tokens with these patterns. extractTime then passes the text to the shared recognizerCenter,
 * which the static initializer builds once. selectNearestDateTime dispatches on a cycle name to
 * searches that move a matched time to a fitting moment after relativeTime, mostly with a
 * one-second margin. Remaining members convert zone offsets, weekday forms, date strings and slot
 * JSON.
 */
package com.xiaomi.ai.domain.alarm.utils;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.base.CronItem;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizeResult;
import com.xiaomi.ai.domain.alarm.recognizer.RecognizerCenter;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeUtils {
    /**
     * Whole-token form of a clock range "X点…到Y点…", e.g. "八点到十点半". durationToOffset leaves tokens
     * that match it as durations, and durationMerge tests the same pattern inline.
     */
    public static final String SPECIFIED_TIME_DURATION_REGEX = ".+点.*?到.+点.*?";
    /**
     * Lengths in milliseconds: DAY is 86,400,000, HALF_DAY 43,200,000, QUARTER_DAY 21,600,000 (six
     * hours) and HOUR 3,600,000. The L suffix makes each product a long.
     */
    public static final long DAY = 24 * 3600 * 1000L;
    public static final long HALF_DAY = 12 * 3600 * 1000L;
    public static final long QUARTER_DAY = 6 * 3600 * 1000L;
    public static final long HOUR = 3600 * 1000L;
    public static final long MINUTE = 60 * 1000L;
    public static final long SECOND = 1000L;
    /**
     * Weekday word: 周, 星期 or 礼拜 followed by one digit 1–7 or a Chinese day character. 末 is in the
     * class too, so "周末" counts as a weekday for getWeekDayStr and isWeekDayStr.
     */
    public static final String WEEKDAY_REGEX = "(周|星期|礼拜)[1-7一二三四五六七日天末]";
    /**
     * Span of several recent or coming days. 的 is required between the prefix and the count, so
     * "最近的三天" matches while "最近三天" does not.
     */
    public static final String RECENT_DAYS_REGEX = "(这|最近|前|未来)的[2-9两二三四五六七八九十几]+[天日]";
    /**
     * Either a relative day ("今天", "明日", "后一天") or a weekday anchored to this or next week ("下周三",
     * "这个星期五", "本周的周一"). It is used to find the day part of a token.
     */
    public static final String CERTAIN_DAY_REGEX = "[今明前昨后]一?[天日]|([本这下]一?个?(周|星期|礼拜)?的?(周|星期|礼拜)[0-7一二三四五六七日天])";
    /**
     * Week span such as "下周", "上个礼拜", "未来三周" or "本周末". 两 is not in the count class, so "未来两周" does
     * not match as a whole.
     */
    public static final String WEEK_DURATION_REGEX = "[本上下这后未来]+[0-9一二三四五六七八九十]{0,3}个?(周|星期|礼拜)末?";
    /**
     * Day of month such as "5号" or "三十一日": one to three digits or Chinese numerals, then 号 or 日.
     */
    public static final String DAY_NUMBER_REGEX = "[0-9一二三四五六七八九十]{1,3}[号日]";
    /**
     * Month phrase whose prefix is optional, so the bare character 月 already matches and
     * getMonthStr finds something in any text containing 月. Examples: "三月", "下个月", "腊月", "十二月份".
     */
    public static final String MONTH_REGEX = "[这本前上下0-9一二三四五六七八九十腊冬正]{0,4}一?个?月份?";
    /**
     * Year phrase with an optional prefix of up to four characters, e.g. "今年", "去年", "前年", "下一年".
     * Any text containing 年 gives getYearStr a match.
     */
    public static final String YEAR_REGEX = "[今明前后上去下0-9一二三四五六七八九十百千万零]{0,4}一?年";
    /**
     * Optional period of day, an hour and 点, then any run of 钟, 整, 半 or numerals with unit
     * characters, e.g. "下午三点半" or "八点十五分".
     */
    public static final String TIME_OR_WITH_PERIOD_CERTAIN_REGEX = "(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)?[0-9零一二两三四五六七八九十]+点(钟|整|半|([0-9零一二两三四五六七八九十]+[分钟秒刻]*))*";
    /**
     * Like the constant above, but with a second branch: an hour, 点 and a lazy tail. With
     * matches() the tail takes the rest of the text, so "三点以后" matches whole, while find() stops
     * at "三点".
     */
    public static final String TIME_OR_WITH_PERIOD_REGEX = "(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)?([0-9零一二两三四五六七八九十]+点(钟|整|半|([0-9零一二两三四五六七八九十]+[分钟秒刻]*))*|[0-9零一二三四五六七八九十两]+点.*?)";
    /**
     * Day number with an optional following period, e.g. "5号晚上".
     */
    public static final String DAY_OR_WITH_PERIOD_REGEX = "[0-9零一二两三四五六七八九十]+[日号](清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)?";
    /**
     * Month and day with an optional following period, e.g. "三月五号上午".
     */
    public static final String MONTH_DAY_OR_WITH_PERIOD_REGEX = "[0-9零一二两三四五六七八九十]+月[0-9零一二两三四五六七八九十]+[日号](清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)?";
    public static final String TIME_DIGIT = "[0-9零一二两三四五六七八九十]+";
    /**
     * Shared Gson from GsonUtils. fillDateTimeModel uses it to turn a DateTimeModel into JSON
     * text.
     */
    private static final Gson gson = GsonUtils.gson();

    /**
     * The sixteen period-of-day words. The same list is written out inline in several regexes, in
     * dateTimeMerge and in the isOnly… checks, so an edit must be made in each place.
     */
    public static final String PERIOD_IN_DAY_REGEX = "(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)";
    /**
     * Clock time without a period: "八点", "八点整", "十点一刻", "九点三十分". The unit class is starred, so
     * "九点三十" matches as well.
     */
    public static final String TIME_REGEX = "[0-9零一二两三四五六七八九十]+点(钟|整|半|([0-9零一二两三四五六七八九十]+[分钟秒刻]*))*";
    /**
     * A period word is required, then either a clock time or an hour with 点 and a lazy tail.
     */
    public static final String TIME_WITH_PERIOD_REGEX = "(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)([0-9零一二两三四五六七八九十]+点(钟|整|半|([0-9零一二两三四五六七八九十]+[分钟秒刻]*))*|[0-9零一二三四五六七八九十两]+点.*?)";
    /**
     * Day number alone, e.g. "十五号".
     */
    public static final String DAY_REGEX = "[0-9零一二两三四五六七八九十]+[日号]";
    /**
     * Month plus day, e.g. "三月五号".
     */
    public static final String MONTH_DAY_REGEX = "[0-9零一二两三四五六七八九十]+月[0-9零一二两三四五六七八九十]+[日号]";
    /**
     * Two hour values, each ending in 点, back to back, then an optional 半, 整, 钟 or minutes, e.g.
     * "三点四点半".
     */
    public static final String TWO_TIME_REGEX = "[0-9一二三四五六七八九十两零]{1,3}点[0-9一二三四五六七八九十两零]{1,3}点(半|整|钟|[0-9一二三四五六七八九十两零]{1,3}分?钟?)?";
    /**
     * 3652 days (about ten years) expressed in minutes: 5,258,880.
     */
    public static final long TOO_LONG_TIME_OF_MINUTE = 3652 * 24 * 60;
    /**
     * The same 3652 days in milliseconds: 315,532,800,000. The int part 3652*24*3600 is
     * 315,532,800, which still fits in an int before the long multiply.
     */
    public static final long TOO_LONG_TIME = 3652 * 24 * 3600 * 1000L;
    /**
     * Fifteen seconds in milliseconds.
     */
    public static final long TOO_SHORT_TIME = 15000L;
    /**
     * Two hours in milliseconds: 7,200,000.
     */
    public static final long BROADEN_TIME = 2 * 3600 * 1000L;
    private static final int timestampDeta = 1000;

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeUtils.class);

    /**
     * Shared recognizer used by extractTime and extractCircle. It is assigned by the static
     * initializer below, and it is public and non-final, so any code can replace it.
     */
    public static RecognizerCenter recognizerCenter = null;

    public static final List<String> chineseHolidayFestivals = Arrays.asList("元旦节", "春节", "除夕",
            "元宵节", "清明节", "劳动节",
            "端午节", "中秋节", "国庆节");

    /**
     * Captures the HH:mm that follows 'T' when a ':' comes next. "…T07:05:00" yields "07:05",
     * while "…T07:05" without seconds yields nothing.
     */
    private static Pattern timeStrPatten = Pattern.compile("T(?<timestr>\\d\\d:\\d\\d):");
    /**
     * Compiled forms of the regex constants. The get…Str finders below run them with find().
     */
    public static final Pattern TIME_PATTERN = Pattern.compile(TIME_REGEX);
    public static final Pattern TIME_OR_WITH_PERIOD_PATTERN = Pattern.compile(TIME_OR_WITH_PERIOD_REGEX);
    public static final Pattern TIME_WITH_PERIOD_PATTERN = Pattern.compile(TIME_WITH_PERIOD_REGEX);
    public static final Pattern WEEKDAY_PATTERN = Pattern.compile(WEEKDAY_REGEX);
    public static final Pattern RECENT_DAYS_PATTERN = Pattern.compile(RECENT_DAYS_REGEX);
    public static final Pattern CERTAIN_DAY_PATTERN = Pattern.compile(CERTAIN_DAY_REGEX);
    public static final Pattern WEEK_DURATION_PATTERN = Pattern.compile(WEEK_DURATION_REGEX);
    public static final Pattern DAY_NUMBER_PATTERN = Pattern.compile(DAY_NUMBER_REGEX);
    public static final Pattern MONTH_PATTERN = Pattern.compile(MONTH_REGEX);
    public static final Pattern YEAR_PATTERN = Pattern.compile(YEAR_REGEX);
    public static final Pattern PERIOD_IN_DAY_PATTERN = Pattern.compile(PERIOD_IN_DAY_REGEX);
    /**
     * Token ending in a second, minute or hour unit with an optional trailing 半, e.g. "十分钟" or
     * "两小时半". durationToOffset uses it to pick out relative-length durations.
     */
    private static final Pattern duration2OffsetPattern = Pattern.compile("(秒|秒钟|分|分钟|小时)半?$");

    static {
        try {
            // Runs once when the class loads. If construction throws, the error is logged and
            // System.exit(0) stops the whole JVM with status 0, so callers never run with a
            // recognizer that failed here.
            recognizerCenter = new RecognizerCenter();
        } catch (Exception ex) {
            LOGGER.error("recognizerCenter initial failed!", ex);
            System.exit(0);
        }
    }

    /**
     * Adds the zone's raw offset and ignores daylight saving; for a UTC+8 zone the result is
     * utcTime + 28,800,000. TimeZone.getTimeZone maps an unknown ID to GMT, giving offset 0. The
     * JVM default zone is used only if the lookup throws.
     */
    public static long convertUtcTimeToLocalTime(long utcTime, String timeZone) {
        long localTime;
        try {
            localTime = utcTime + TimeZone.getTimeZone(timeZone).getRawOffset();
        } catch (Exception ex) {
            LOGGER.error("convertUtcTimeToLocalTime error:" + ex);
            localTime = utcTime + TimeZone.getDefault().getRawOffset();
        }
        return localTime;
    }

    /**
     * Inverse of convertUtcTimeToLocalTime: subtracts the raw offset only. It has the same
     * fallback to the JVM default zone when the lookup throws.
     */
    public static long convertLocalTimeToUtcTime(long localTime, String timeZone) {
        long utcTime;
        try {
            utcTime = localTime - TimeZone.getTimeZone(timeZone).getRawOffset();
        } catch (Exception ex) {
            LOGGER.error("convertUtcTimeToLocalTime error:" + ex);
            utcTime = localTime - TimeZone.getDefault().getRawOffset();
        }
        return utcTime;
    }

    /**
     * When dst is true, subtracts both the raw offset and the DST saving in effect at localTime.
     * In a zone of raw +1 h with a 1 h saving active, local 10:00 becomes 08:00 UTC. When dst is
     * false, only the raw offset is subtracted. A null dst fails on unboxing inside the try and
     * falls back to the default zone's raw offset.
     */
    public static long convertLocalTimeToUtcTimeWithDST(long localTime, String timeZone, Boolean dst) {
        long utcTime;
        try {
            TimeZone timeZoneValue = TimeZone.getTimeZone(timeZone);
            long dstOffset = getDSTSavings(timeZone, localTime);
            if (dst) {
                utcTime = localTime - (timeZoneValue.getRawOffset() + dstOffset);
            } else {
                utcTime = localTime - timeZoneValue.getRawOffset();
            }
        } catch (Exception ex) {
            LOGGER.error("convertLocalTimeToUtcTime error:" + ex);
            utcTime = localTime - TimeZone.getDefault().getRawOffset();
        }
        return utcTime;
    }

    /**
     * The result is always the given localTime, on both the normal and the exception path.
     */
    public static long updateLocalTimeWithDST(long localTime, String timeZone, Boolean dst) {
        long utcTime;
        try {
            getDSTSavings(timeZone, localTime);
            utcTime = localTime;
        } catch (Exception ex) {
            LOGGER.error("updateLocalTimeWithDST error:" + ex);
            utcTime = localTime;
        }
        return utcTime;
    }

    /**
     * Returns the zone's DST saving in milliseconds (typically 3,600,000) if the instant
     * localTimestamp falls in daylight time for that zone. Otherwise, or when the lookup fails, it
     * returns 0.
     */
    public static long getDSTSavings(String timeZone, long localTimestamp) {
        long dstOffset;
        try {
            TimeZone timeZoneId = TimeZone.getTimeZone(timeZone);
            Date date = new Date(localTimestamp);
            if (timeZoneId != null && timeZoneId.inDaylightTime(date)) {
                dstOffset = timeZoneId.getDSTSavings();
            } else {
                dstOffset = 0;
            }
        } catch (Exception ex) {
            LOGGER.error("getDSTSavings error:" + ex);
            dstOffset = 0;
        }
        return dstOffset;
    }

    /**
     * Pulls "token" from both slot objects and the optional "grain" from the date slot (empty when
     * absent), then delegates. A missing token or any other exception is logged and turns into
     * null.
     */
    public static String dateTimeMerge(JSONObject dateJson, JSONObject timeJson, long relativeTime,
                                       String timeZone, Boolean useDST) {
        try {
            String dateToken = dateJson.getString("token");
            String timeToken = timeJson.getString("token");
            String grain = dateJson.containsKey("grain") ? dateJson.getString("grain") : "";
            return dateTimeMerge(dateToken, timeToken, grain, relativeTime, timeZone, useDST);
        } catch (Exception ex) {
            LOGGER.error("dateTimeMerge error: ", ex);
        }
        return null;
    }

    /**
     * Joins a date token and a time token by the first matching rule below, re-recognizes the
     * result and returns the first result's value only if its concept contains "datetime". If no
     * rule applies, time is recognized as it stands. Null comes back for an empty token, when the
     * merged text equals date, or when recognition yields nothing usable.
     */
    public static String dateTimeMerge(String date, String time, String grain, long relativeTime,
                                       String timeZone, Boolean useDST) {
        if (StringUtils.isEmpty(time) || StringUtils.isEmpty(date)) {
            return null;
        }
        // Time already names a day ("明天八点") and date is just a period ("晚上"). The period is
        // inserted between day and clock, giving "明天晚上八点", but only when time is exactly day plus
        // clock. Once this branch is taken, the later rules are not tried, even if date is not a
        // period.
        if (TimeUtils.getCertainDayStr(time).length() > 0) {
            if (TimeUtils.isPeriodInDayStr(date)) {
                String dateTmp = TimeUtils.getCertainDayStr(time);
                String timeTmp = TimeUtils.getTimeStr(time);
                if ((dateTmp + timeTmp).equals(time)) {
                    time = dateTmp + date + timeTmp;
                }
            }
        } else if (time.matches("^(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里).*?")
                && date.matches(".*?(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)$")) {
            // Time starts with a period and date ends with one, so the date's trailing period is
            // dropped and the time's own period is kept. Date "明天早上" with time "晚上八点" gives
            // "明天晚上八点".
            String period = date.replaceAll("(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)$", "");
            time = period + time;
        } else if (TimeUtils.isOnlyTime(time)) {
            time = date + time;
        } else if (TimeUtils.isOnlyTimeWithPeriod(time) && TimeUtils.getPeriodInDayStr(date).length() == 0) {
            time = date + time;
        } else if (TimeUtils.isOnlyTimeWithPeriod(time) && TimeUtils.getPeriodInDayStr(date).length() > 0) {
            String period = date.replaceAll(PERIOD_IN_DAY_REGEX, "");
            time = period + time;
        } else if (TimeUtils.isWeekDurationStr(date) && TimeUtils.getWeekDayStr(time).length() > 0) {
            if (date.contains("下") || date.contains("后") || date.contains("未来")) {
                time = "下" + time;
            } else if (date.contains("这") || date.contains("本")) {
                time = "本" + time;
            }
        } else if (TimeUtils.isYearStr(date) && TimeUtils.getMonthStr(time).length() > 0) {
            time = date + time;
        } else if (TimeUtils.getMonthStr(date).length() > 0
                && TimeUtils.getDayNumberStr(date).length() == 0
                && TimeUtils.getDayNumberStr(time).length() > 0) {
            // Date has a month but no day and time supplies the day: "三月" + "五号".
            time = date + time;
        } else if (date.equals("周末") && TimeUtils.getWeekDayStr(time).length() > 0) {
            //do nothing
        } else if ("date".equals(grain) && TimeUtils.isOnlyTimeOrWithPeriodOfDay(time)) {
            // With grain "date" and a time that is only an optional period plus a clock time, the
            // date is prefixed. "三点以后" fails this anchored check.
            time = date + time;
        }
        LOGGER.debug("merged token of dateTimeMerge:" + time);
        // Skipped when the merged text equals date, which would re-recognize the date alone. Only
        // the first result is inspected, so a first result of another concept yields null even if
        // later results are datetimes.
        if (!time.equals(date)) {
            List<RecognizeResult> recognizeResultList = extractTime(time, relativeTime, timeZone, useDST);
            if (!recognizeResultList.isEmpty()) {
                RecognizeResult firstResult = recognizeResultList.get(0);
                if (firstResult.getSysConcept().contains("datetime")) {
                    return firstResult.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Needs both objects non-null and holding a "token" key, otherwise null. Exceptions are logged
     * and also give null.
     */
    public static String durationMerge(JSONObject startJson, JSONObject endJson, long relativeTime,
                                       String timeZone) {
        try {
            if (startJson != null && endJson != null && startJson.containsKey("token")
                    && endJson.containsKey("token")) {

                String startToken = startJson.getString("token");
                String endToken = endJson.getString("token");

                return durationMerge(startToken, endToken, relativeTime, timeZone);
            }
        } catch (Exception ex) {
            LOGGER.error("durationMerge error: ", ex);
        }
        return null;
    }

    /**
     * Range counterpart of dateTimeMerge: the first matching rule builds a combined token, which
     * is recognized and accepted only if the first result's concept contains "duration". If no
     * rule changes the token away from startToken, null is returned without recognition.
     */
    public static String durationMerge(String startToken, String endToken, long relativeTime,
                                       String timeZone) {
        String token = startToken;
        // One side is only a period and the other has none, so the period is placed last: start
        // "晚上" with end "明天" gives "明天晚上". The next rule covers the reverse order.
        if (isPeriodInDayStr(startToken) && TimeUtils.getPeriodInDayStr(endToken).length() == 0) {
            token = endToken + startToken;
        } else if (isPeriodInDayStr(endToken) && TimeUtils.getPeriodInDayStr(startToken).length() == 0) {
            token = startToken + endToken;
        } else if (isWeekDurationStr(endToken) && startToken.matches("(星期|周|礼拜).*")) {
            token = endToken + startToken.replaceAll("(星期|周|礼拜)", "");
        } else if (isWeekDurationStr(startToken) && endToken.matches("(星期|周|礼拜).*")) {
            token = startToken + endToken.replaceAll("(星期|周|礼拜)", "");
        } else if (isMonthStr(startToken) && isDayNumberStr(endToken)) {
            token = startToken + endToken;
        } else if (isYearStr(startToken) && TimeUtils.getMonthStr(endToken).length() > 0) {
            token = startToken + endToken;
        } else if (TimeUtils.getMonthStr(startToken).length() > 0
                && TimeUtils.getDayNumberStr(startToken).length() == 0
                && TimeUtils.getDayNumberStr(endToken).length() > 0) {
            token = startToken + endToken;
        } else if (startToken.matches(".+点.*?到.+点.*?")
                || endToken.matches(".+点.*?到.+点.*?")) {

            // One side is a clock range and the other becomes its prefix. When both carry a
            // period, String.replace cuts every copy of the prefix's first period, so the range
            // keeps its own. "明天上午" with "下午三点到五点" gives "明天下午三点到五点".
            String newQuery;
            String newStartTime;
            if (startToken.matches(".+点.*?到.+点.*?")) {
                newQuery = startToken;
                newStartTime = endToken;
            } else if (endToken.matches(".+点.*?到.+点.*?")) {
                newQuery = endToken;
                newStartTime = startToken;
            } else {
                newQuery = "";
                newStartTime = "";
            }

            if (!newQuery.isEmpty()) {
                String newStartperiod = TimeUtils.getPeriodInDayStr(newStartTime);
                String newQueryPeriod = TimeUtils.getPeriodInDayStr(newQuery);
                if (newStartperiod.isEmpty()) {
                    token = newStartTime + newQuery;
                } else {
                    if (newQueryPeriod.isEmpty()) {
                        token = newStartTime + newQuery;
                    } else {
                        token = newStartTime.replace(newStartperiod, "") + newQuery;
                    }
                }
            }
        }
        // Recognition here always runs with DST on, whatever the caller wants, and only the first
        // result is checked.
        if (!token.equals(startToken)) {
            List<RecognizeResult> recognizeResultList = extractTime(token, relativeTime, timeZone, TRUE);
            if (!recognizeResultList.isEmpty()) {
                RecognizeResult firstResult = recognizeResultList.get(0);
                if (firstResult.getSysConcept().contains("duration")) {
                    return firstResult.getValue();
                }
            }
        }
        return null;
    }

    /**
     * For a create request, rewrites a duration slot that is a unit-based length rather than a
     * clock range into an offset or absolute-time slot, then clears the duration. "十分钟" becomes an
     * offset slot whose token is "十分钟后". Tokens ending in 年, 月 or 天 are rewritten only for the
     * "timer" action.
     */
    public static void durationToOffset(AlarmIntention intention) {
        if (intention.isSetDuration() && intention.isCreateOperation()) {
            JSONObject durationJson = JSONObject.fromObject(intention.getDuration());
            String token = durationJson.getString("token");
            Matcher matcher = duration2OffsetPattern.matcher(token);
            if (!token.matches(SPECIFIED_TIME_DURATION_REGEX)) {
                if (matcher.find()) {
                    // A token beginning with 凌晨 and ending in a unit with no 半 becomes a concrete
                    // date-time at the duration's end instead of an offset.
                    if (token.matches("^凌晨.*?(秒|秒钟|分|分钟|小时)$")) {
                        intention.setDateTime(duration2Datetime(durationJson, TRUE, intention.getRelativeTimestamp())
                                .toString());
                        intention.setDuration(null);
                    } else {
                        intention.setOffset(duration2Offset(durationJson, TRUE, intention.getRelativeTimestamp())
                                .toString());
                        intention.setDuration(null);
                    }
                } else if (token.matches(".*[年月天]$") && "timer".equals(intention.getAction())
                        && intention.isCreateOperation()) {
                    intention.setOffset(duration2Offset(durationJson, TRUE, intention.getRelativeTimestamp())
                            .toString());
                    intention.setDuration(null);
                }
            }
        }
    }

    /**
     * Only the first 'T' followed by HH:MM: counts. Null, empty or other input gives "".
     */
    public static String extraTimeStrFromDateTimeStr(String dateTimeStr) {
        if (StringUtils.isNotEmpty(dateTimeStr)) {
            Matcher matcher = timeStrPatten.matcher(dateTimeStr);
            if (matcher.find()) {
                return matcher.group("timestr");
            }
        }
        return "";
    }

    /**
     * Serializes the model to JSON with Gson and adds the token. It then adds epoch-millisecond
     * fields, parsed in timeZone, for value, start and end when present. A parse failure stops the
     * remaining fields, but the partly filled object is still returned.
     */
    public static JSONObject fillDateTimeModel(DateTimeModel model, String token, String timeZone,
                                               long relativeTime, Boolean useDST) {
        String valueStr = gson.toJson(model);
        JSONObject value = JSONObject.fromObject(valueStr);
        value.put("token", token);
        try {
            if (StringUtils.isNotEmpty(model.getValue())) {
                if ("offset".equals(model.getSubType()) && useDST) {
                    // relativeTime % 1000 is the reference's sub-second part; a reference ending
                    // in 123 ms adds 123 ms.
                    long value_timestamp =
                            DateTime.fromDateTimeString(model.getValue(), timeZone).getMillis()
                                    + relativeTime % 1000;
                    //平移的时间则需要添加补秒，误差范围在1秒内
                    value.put("value_timestamp", value_timestamp);
                } else {
                    value.put("value_timestamp",
                            DateTime.fromDateTimeString(model.getValue(), timeZone).getMillis());
                }
            }
            if (StringUtils.isNotEmpty(model.getStart())) {
                value.put("start_timestamp",
                        DateTime.fromDateTimeString(model.getStart(), timeZone).getMillis());
            }
            if (StringUtils.isNotEmpty(model.getEnd())) {
                value.put("end_timestamp",
                        DateTime.fromDateTimeString(model.getEnd(), timeZone).getMillis());
            }
        } catch (Exception ex) {
            LOGGER.debug("alarm factoid query Exception: ", ex);
        }
        return value;
    }

    /**
     * Sends the query to the "sys.time" recognizer after turning ':' into 点, so "8:30" is read as
     * "8点30". Empty input or any exception gives an empty list.
     */
    public static List<RecognizeResult> extractTime(String query, long relativeTime, String timeZone, Boolean useDST) {
        List<RecognizeResult> list = new ArrayList<>();
        if (StringUtils.isEmpty(query)) {
            return list;
        }
        try {
            List<RecognizeResult> resultList;
            // The value is rewritten by plain text replace, so any 二点 inside its JSON text changes
            // as well.
            if (query.contains("两点")) {
                // 以"二点"识别，再把结果中的"二点"还原为"两点"
                resultList = recognizerCenter.extract("sys.time", query.replace("两点", "二点")
                        .replace(":", "点"), relativeTime, timeZone, useDST);
                for (RecognizeResult recognizeResult : resultList) {
                    // "十二点"保持不变
                    if (!recognizeResult.getToken().contains("十二点") && recognizeResult.getToken().contains("二点")) {
                        recognizeResult.setToken(recognizeResult.getToken().replace("二点", "两点"));
                        recognizeResult.setValue(recognizeResult.getValue().replace("二点", "两点"));
                    }
                }
            } else {
                resultList = recognizerCenter.extract("sys.time", query.replace(":", "点"), relativeTime,
                        timeZone, useDST);
            }
            return resultList;
        } catch (Exception ex) {
            LOGGER.error("extractTime error: ", ex);
        }
        return list;
    }

    /**
     * Same contract as extractTime but for the "sys.circle" recognizer and with no text rewriting:
     * an empty list for empty input or on exception.
     */
    public static List<RecognizeResult> extractCircle(String query, Long relativeTime, String timeZone, Boolean useDST) {
        List<RecognizeResult> list = new ArrayList<>();
        if (StringUtils.isEmpty(query)) {
            return list;
        }
        try {
            list = recognizerCenter.extract("sys.circle", query, relativeTime, timeZone, useDST);
        } catch (Exception ex) {
            LOGGER.error("extractCircle error: ", ex);
        }
        return list;
    }

    /**
     * Formats the instant with SimpleDateFormat in the JVM default zone. An invalid pattern throws
     * from the constructor, which is outside the try, while a null dateTime yields "".
     */
    public static String getDateTime(DateTime dateTime, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            return formatter.format(new Date(dateTime.getMillis()));
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Returns the input untouched if it holds two consecutive digits. Otherwise each
     * space-separated word goes through dayOfWeekToEnglish and the results are joined with spaces:
     * "1 3 5" with lower true gives "Mon Wed Fri". Unknown words map to "", and a space is added
     * only once the builder is non-empty. Empty input gives null.
     */
    public static String circleExtraNumberStrToEnglish(String str, Boolean lower) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        if (str.matches(".*?[0-9]{2,4}.*?")) {
            return str;
        }
        scala.collection.mutable.StringBuilder sb = new scala.collection.mutable.StringBuilder();
        String[] strArr = str.split(" ");
        for (String word : strArr) {
            String value = dayOfWeekToEnglish(word, lower);
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * Only the everyweek, monthly and yearly cycles with a non-empty start date produce text,
     * built by CronItem from the reference time in timeZone. Every other input gives "".
     */
    public static String transformCircleExtraToCron(String cycle, String startDate,
                                                    Long relativeTime, String timeZone) {
        if (StringUtils.isNotEmpty(cycle) && cycle.matches("everyweek|monthly|yearly")
                && StringUtils.isNotEmpty(startDate)) {
            DateTime dateTime = new DateTime(relativeTime, timeZone);
            return new CronItem(dateTime, cycle, startDate).toShow();
        }
        return "";
    }

    /**
     * 0, 7, 天 and 日 all mean Sunday. lower true gives the capitalized three-letter form ("Mon")
     * and false gives the full name. Unknown input gives "", and a null day throws
     * NullPointerException from the switch.
     */
    public static String dayOfWeekToEnglish(String day, Boolean lower) {
        switch (day) {
            case "0":
            case "7":
            case "天":
            case "日":
                return lower ? "Sun" : "Sunday";
            case "1":
            case "一":
                return lower ? "Mon" : "Monday";
            case "2":
            case "二":
                return lower ? "Tue" : "Tuesday";
            case "3":
            case "三":
                return lower ? "Wed" : "Wednesday";
            case "4":
            case "四":
                return lower ? "Thu" : "Thursday";
            case "5":
            case "五":
                return lower ? "Fri" : "Friday";
            case "6":
            case "六":
                return lower ? "Sat" : "Saturday";
            default:
                return "";
        }
    }

    /**
     * Builds a concrete date_time slot from the duration's "end" text and end_timestamp and keeps
     * its token. A missing key throws from getString or getLong.
     */
    public static JSONObject duration2Datetime(JSONObject durationDatetimeJson, Boolean dst, long timestampLong) {
        JSONObject dateTimeJson = new JSONObject();
        dateTimeJson.put("type", "date_time");
        dateTimeJson.put("value", durationDatetimeJson.getString("end"));
        dateTimeJson.put("sub_type", "concrete");
        dateTimeJson.put("grain", "date_time");
        dateTimeJson.put("festival_flag", false);
        dateTimeJson.put("token", durationDatetimeJson.getString("token"));
        dateTimeJson.put("value_timestamp", durationDatetimeJson.getLong("end_timestamp"));
        return dateTimeJson;
    }

    /**
     * Builds an offset slot whose timestamp defaults to the duration's end_timestamp. With dst
     * true it is instead end minus start added to timestampLong, so a ten-minute duration with
     * reference R gives R + 600,000. If parsing fails, end_timestamp stays.
     */
    public static JSONObject duration2Offset(JSONObject durationDatetimeJson, Boolean dst, long timestampLong) {
        JSONObject dateTimeJson = new JSONObject();
        dateTimeJson.put("type", "date_time");
        dateTimeJson.put("value", durationDatetimeJson.getString("end"));
        long value_timestamp = durationDatetimeJson.getLong("end_timestamp");
        try {
            if (dst) {
                long time_start =
                        DateTime.fromDateTimeString(durationDatetimeJson.getString("start")).getMillis();
                long time_end =
                        DateTime.fromDateTimeString(durationDatetimeJson.getString("end")).getMillis();
                value_timestamp = time_end - time_start + timestampLong;
            }
        } catch (Exception ex) {
            LOGGER.info("duration to offset exception :" + ex);
        }
        dateTimeJson.put("sub_type", "offset");
        dateTimeJson.put("grain", "date_time");
        dateTimeJson.put("festival_flag", false);
        dateTimeJson.put("token", durationDatetimeJson.getString("token") + "后");
        dateTimeJson.put("value_timestamp", value_timestamp);
        return dateTimeJson;
    }

    /**
     * Formats timeLong plus the zone's raw offset as ±HH:mm and drops seconds. With timeLong 0, an
     * offset of 28,800,000 gives "+08:00", -18,000,000 gives "-05:00" and 19,800,000 gives
     * "+05:30". The sum is cast to int, so it is only meaningful within ±2,147,483,647 ms, about
     * 24.8 days.
     */
    public static String transformTimeZoneToNumberStr(String timezoneId, Long timeLong) {
        // "+" "-" "01" "00"

        scala.collection.mutable.StringBuilder sb = new scala.collection.mutable.StringBuilder();
        TimeZone tz = TimeZone.getTimeZone(timezoneId);
        long timeZoneOffset = tz.getRawOffset();
        int number = (int) (timeLong + timeZoneOffset);

        if (number < 0) {
            sb.append("-");
            number = 0 - number;
        } else {
            sb.append("+");
        }
        int number_sec = number / 1000;
        int h = number_sec / 3600;
        int m = (number_sec % 3600) / 60;
        if (("" + h).length() == 1) {
            sb.append("0");
        }
        sb.append(h);
        sb.append(":");
        if (("" + m).length() == 1) {
            sb.append(0);
        }
        sb.append(m);
        return sb.toString();
    }

    /**
     * Days between the date part of an ISO date-time that carries an offset and today in the JVM
     * default zone; positive means the future. Empty input gives 0, and text without an offset
     * throws DateTimeParseException.
     */
    public static long findDaysAway(String date) {
        if (StringUtils.isEmpty(date)) {
            return 0;
        }
        OffsetDateTime t = OffsetDateTime.parse(date);
        return t.toLocalDate().toEpochDay() - LocalDate.now().toEpochDay();
    }

    /**
     * True when the date part, read in the text's own offset, equals today in the JVM default
     * zone. The text must carry an offset or parsing throws.
     */
    public static boolean isToday(String dateTime) {
        if (StringUtils.isEmpty(dateTime)) {
            return false;
        }
        OffsetDateTime t = OffsetDateTime.parse(dateTime);
        return t.toLocalDate().equals(LocalDate.now());
    }

    /**
     * Compares the calendar days of two ISO local date-times and ignores the time. Text with an
     * offset, or null, throws.
     */
    public static boolean isSameDay(String dateTime, String otherDateTime) {
        LocalDate t1 = LocalDateTime.parse(dateTime).toLocalDate();
        LocalDate t2 = LocalDateTime.parse(otherDateTime).toLocalDate();
        return t1.isEqual(t2);
    }

    /**
     * The input is lower-cased first, so "MON" and "Monday" both give 1. Sunday forms, including 七
     * and 7, map to 0. Unknown text gives -1 and null throws.
     */
    public static Integer weekdayToNumber(String weekday) {
        switch (weekday.toLowerCase()) {
            case "0":
            case "7":
            case "日":
            case "天":
            case "七":
            case "sun":
            case "sunday":
                return 0;
            case "monday":
            case "1":
            case "一":
            case "mon":
                return 1;
            case "tuesday":
            case "2":
            case "二":
            case "tue":
                return 2;
            case "wednesday":
            case "3":
            case "三":
            case "wed":
                return 3;
            case "thursday":
            case "4":
            case "四":
            case "thu":
                return 4;
            case "friday":
            case "5":
            case "五":
            case "fri":
                return 5;
            case "saturday":
            case "6":
            case "六":
            case "sat":
                return 6;
            default:
                break;
        }
        return -1;
    }

    /**
     * Reads an iCalendar-style UNTIL value: eight date digits, 'T', six time digits and 'Z',
     * case-insensitive. The fields are built into a DateTime in timeZone; the trailing Z is only
     * part of the shape check. Null, other shapes or any exception give null.
     */
    public static DateTime getDateTimeFromUntil(String until, String timeZone) {
        try {
            if (until != null) {
                until = until.toUpperCase();
            }
            if (until == null || !until.matches("\\d{8}T\\d{6}Z")) {
                return null;
            }
            int year = Integer.parseInt(until.substring(0, 4));
            int month = Integer.parseInt(until.substring(4, 6));
            int day = Integer.parseInt(until.substring(6, 8));

            int hour = Integer.parseInt(until.substring(9, 11));
            int minute = Integer.parseInt(until.substring(11, 13));
            int second = Integer.parseInt(until.substring(13, 15));

            return new DateTime(year, month, day, hour, minute, second,
                    TimeZone.getTimeZone(timeZone));
        } catch (Exception ex) {
            LOGGER.error("getDateTimeFromUntil error: ", ex);
        }
        return null;
    }

    /**
     * 1–6 map to 一–六; every other value, including 0 and 7, gives 日.
     */
    public static String dayOfWeekToSpeak(int weekday) {
        switch (weekday) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            default:
                break;
        }
        return "日";
    }

    public static String weekDayToSpeak(int weekday) {
        // E.g. 3 gives "周三" and 7 gives "周日".
        return "周" + dayOfWeekToSpeak(weekday);
    }

    public static String weekDayToSpeak(DateTime dateTime) {
        // Same wording, taken from the DateTime's day of week.
        return "周" + dayOfWeekToSpeak(dateTime.getDayOfWeek());
    }

    public static String getTimeDes(DateTime dateTime) {
        // Month and day without padding, e.g. "3月5日".
        return String.format("%s月%s日", dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
    }

    /**
     * A duration slot needs start, start_timestamp, end, end_timestamp and token. Text that is not
     * a JSON object gives false.
     */
    public static boolean isDurationSlotLegal(String field) {
        boolean isLegal;
        try {
            JSONObject query = JSONObject.fromObject(field);
            isLegal = query.has("start") && query.has("start_timestamp")
                    && query.has("end") && query.has("end_timestamp") && query.has("token");
        } catch (Exception ex) {
            isLegal = false;
        }
        return isLegal;
    }

    /**
     * A date-time slot needs value, value_timestamp and token. Empty or unparseable text gives
     * false.
     */
    public static boolean isDateTimeSlotLegal(String field) {
        if (StringUtils.isEmpty(field)) {
            return false;
        }
        boolean isLegal;
        try {
            JSONObject query = JSONObject.fromObject(field);
            isLegal = query.has("value") && query.has("value_timestamp") && query.has("token");
        } catch (Exception ex) {
            isLegal = false;
        }
        return isLegal;
    }

    public static boolean isOffsetSlotLegal(String field) {
        // Offset slots are checked against the same keys as date-time slots.
        return isDateTimeSlotLegal(field);
    }

    /**
     * Whole-string checks with matches(). String.valueOf turns null into "null", which none of
     * these patterns accepts, so null gives false.
     */
    public static boolean isDayNumberStr(String str) {
        return String.valueOf(str).matches(DAY_NUMBER_REGEX);
    }

    public static boolean isWeekDurationStr(String str) {
        return String.valueOf(str).matches(WEEK_DURATION_REGEX);
    }

    public static boolean isYearStr(String str) {
        return String.valueOf(str).matches(YEAR_REGEX);
    }

    public static boolean isMonthStr(String str) {
        return String.valueOf(str).matches(MONTH_REGEX);
    }

    public static boolean isCertainDayStr(String str) {
        return String.valueOf(str).matches(CERTAIN_DAY_REGEX);
    }

    /**
     * The finders return the leftmost match of their pattern anywhere in the query, or "" for null
     * or no match. getCertainDayStr("明天八点") gives "明天".
     */
    public static String getCertainDayStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = CERTAIN_DAY_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * E.g. "明天晚上八点半到" gives "晚上八点半".
     */
    public static String getTimeOrWithPeriodStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = TIME_OR_WITH_PERIOD_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static boolean isTimeOrWithPeriodStr(String str) {
        return String.valueOf(str).matches(TIME_OR_WITH_PERIOD_REGEX);
    }

    public static boolean isTimeWithPeriodStr(String str) {
        return String.valueOf(str).matches(TIME_WITH_PERIOD_REGEX);
    }

    /**
     * Only a lone period word passes: "晚上" does, "明天晚上" does not.
     */
    public static boolean isPeriodInDayStr(String str) {
        return String.valueOf(str).matches(PERIOD_IN_DAY_REGEX);
    }

    /**
     * First period word in the text: "明天晚上八点" gives "晚上".
     */
    public static String getPeriodInDayStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = PERIOD_IN_DAY_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * First clock time, e.g. "八点半" in "明天晚上八点半".
     */
    public static String getTimeStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = TIME_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * First weekday such as "周三"; in "下周末" it finds "周末".
     */
    public static String getWeekDayStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = WEEKDAY_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * First day number, e.g. "五号" in "三月五号".
     */
    public static String getDayNumberStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = DAY_NUMBER_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * "三月五号" gives "三月", and a bare "月" is returned when no prefix character comes before it, as
     * in "每月".
     */
    public static String getMonthStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = MONTH_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * "明年三月" gives "明年".
     */
    public static String getYearStr(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = YEAR_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * First week span: "下周三" gives "下周".
     */
    public static String getWeekPattern(String query) {
        if (query == null) {
            return "";
        }
        Matcher matcher = WEEK_DURATION_PATTERN.matcher(query);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static String getTimeWithPeriodStr(String query) {
        // Null becomes "null", which finds nothing, so "" is returned.
        Matcher matcher = TIME_WITH_PERIOD_PATTERN.matcher(String.valueOf(query));
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Either a Chinese clock time or a colon time whose one- or two-digit hour is 0–24, with
     * optional seconds, e.g. "8:30" or "23:59:00". "25:00" fails.
     */
    public static boolean isOnlyTime(String str) {
        return String.valueOf(str).matches(TIME_REGEX) ||
                String.valueOf(str).matches("([01]?[0-9]|2?[0-4]):[0-5][0-9](:[0-5][0-9])?");
    }

    /**
     * A period word comes first, then a clock time or an hour with 点 and any tail. "晚上八点" and
     * "晚上八点以后" pass; "八点" does not.
     */
    public static boolean isOnlyTimeWithPeriod(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("^(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)([0-9零一二两三四五六七八九十]+点(钟|整|半|([0-9零一二两三四五六七八九十]+[分钟秒刻]*))*|[0-9零一二三四五六七八九十两]+点.*?)$");
    }

    /**
     * Optional period plus a strict clock time with no free tail: "晚上八点半" passes, "晚上八点以后" fails.
     */
    public static boolean isOnlyTimeOrWithPeriodOfDay(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("^(清晨|半夜|早上|早晨|晨间|下午|晚上|中午|午间|上午|傍晚|黄昏|凌晨|夜间|夜晚|夜里)?[0-9零一二两三四五六七八九十]+点(钟|整|半|([0-9零一二两三四五六七八九十]+[分钟秒刻]*))*$");
    }

    /**
     * True when a relative day or a this/next-week weekday appears, or a day character directly
     * followed by a period character, as in "明早" or "今晚". Null throws at the matches call.
     */
    public static boolean isFixedTime(String timeStr) {
        return !getCertainDayStr(timeStr).isEmpty() ||
                timeStr.matches(".*?[今明昨前后][早中晚夜晨].*?");
    }

    /**
     * True for a relative day, a week span, a text holding a year, a month and a day number
     * together, or one of six fixed phrases. Null throws at the final matches call.
     */
    public static boolean isFixedDuration(String durationStr) {
        return !getCertainDayStr(durationStr).isEmpty() ||
                !getWeekPattern(durationStr).isEmpty() ||
                (!getYearStr(durationStr).isEmpty() && !getMonthStr(durationStr).isEmpty() && !getDayNumberStr(durationStr).isEmpty()) ||
                durationStr.matches("(最近几天|最近|最近三天|一周|两周|三周)");
    }

    public static Boolean isWeekDayStr(String str) {
        // Whole-text weekday; "周末" passes because 末 is in the class.
        return String.valueOf(str).matches(WEEKDAY_REGEX);
    }

    private static Boolean isWeekendDay(DateTime dateTime) {
        // Accepts 0, 6 and 7, so Sunday counts under either a 0 or a 7 numbering.
        int dayOfWeek = dateTime.getDayOfWeek();
        return dayOfWeek == 0 || dayOfWeek == 6 || dayOfWeek == 7;
    }

    private static Boolean isMonToFriDay(DateTime dateTime) {
        // Monday to Friday as 1–5.
        int dayOfWeek = dateTime.getDayOfWeek();
        return dayOfWeek >= 1 && dayOfWeek <= 5;
    }

    /**
     * A day passing any of the three fixed month-and-day checks is a holiday, as is any day whose
     * day-of-week mod 7 is 0 or 6. For non-null input the result is exactly the negation of
     * isWorkday; null gives false in both.
     */
    public static Boolean isHoliday(DateTime dateTime) {
        if (dateTime == null) {
            return FALSE;
        }
        String dateString = dateTime.toString("yyyy-MM-dd");
        if (dateTime.getMonthOfYear() == 10 && dateTime.getDayOfMonth() >= 1 &&
                dateTime.getDayOfMonth() <= 7) {   //国庆节
            return TRUE;
        }
        if (dateTime.getMonthOfYear() == 5 && dateTime.getDayOfMonth() == 1) {  //劳动节
            return TRUE;
        }
        if (dateTime.getMonthOfYear() == 1 && dateTime.getDayOfMonth() == 1) {  //元旦
            return TRUE;
        }
        return dateTime.getDayOfWeek() % 7 == 0 || dateTime.getDayOfWeek() % 7 == 6;
    }

    /**
     * False for the same fixed month-and-day checks; otherwise true unless the day is a weekend by
     * the mod-7 test.
     */
    public static Boolean isWorkday(DateTime dateTime) {
        if (dateTime == null) {
            return FALSE;
        }
        String dateString = dateTime.toString("yyyy-MM-dd");
        if (dateTime.getMonthOfYear() == 10 && dateTime.getDayOfMonth() >= 1 &&
                dateTime.getDayOfMonth() <= 7) {   //国庆节
            return FALSE;
        }
        if (dateTime.getMonthOfYear() == 5 && dateTime.getDayOfMonth() == 1) {  //劳动节
            return FALSE;
        }
        if (dateTime.getMonthOfYear() == 1 && dateTime.getDayOfMonth() == 1) {  //元旦
            return FALSE;
        }
        return dateTime.getDayOfWeek() % 7 != 0 && dateTime.getDayOfWeek() % 7 != 6;
    }

    // 句首的晚上零到三点视为次日凌晨
    private static String replaceDateTimeToken(String dateTimeToken) {
        // E.g. "晚上两点半" becomes "明天凌晨两点半". The digit must sit right before 点, so "晚上10点" and
        // "晚上十一点" stay unchanged, and only a match at the start is rewritten.
        if (StringUtils.isEmpty(dateTimeToken)) {
            return "";
        }
        return dateTimeToken
                .replaceAll("^晚上[1一]点", "明天凌晨一点")
                .replaceAll("^晚上[2二两]点", "明天凌晨两点")
                .replaceAll("^晚上[3三]点", "明天凌晨三点")
                .replaceAll("^晚上[零0]点", "明天凌晨零点");
    }

    /**
     * Finds the first day from the reference date onward, at startTime's clock time, whose weekday
     * is in the cron item's week numbers and which lies more than one second after relativeTime.
     * With a reference of Wednesday 09:00, a start time of 08:00 and the list [3], Wednesday 08:00
     * has passed, so next Wednesday is returned. An empty start date, an empty list, no hit or any
     * exception gives startTime.
     */
    private static DateTime getNearestWeekDay(DateTime startTime, Long relativeTime,
                                              String cycle, String startDate, String timeZone, boolean isCron) {
        if (StringUtils.isEmpty(startDate)) {
            return startTime;
        }
        try {
            List<Integer> weekNumberList = isCron ? new CronItem(startDate).getWeekNumbers() : new CronItem(startTime, "everyweek", startDate).getWeekNumbers();
            if (weekNumberList.size() == 0) {
                return startTime;
            }

            DateTime relativeDateTime = new DateTime(relativeTime, timeZone);
            // Keeps startTime's time of day but moves it to the reference's calendar date, setting
            // year, then month, then day.
            DateTime candidateTime = startTime.withYear(relativeDateTime.getYear());
            candidateTime = candidateTime.withMonthOfYear(relativeDateTime.getMonthOfYear());
            candidateTime = candidateTime.withDayOfMonth(relativeDateTime.getDayOfMonth());
            // Fifteen tries cover two full weeks plus one day, so a weekday listed by its 0–6
            // number is reached at least twice.
            for (int i = 0; i < 15; i++) {
                // 周日按0计
                if (weekNumberList.contains(
                        candidateTime.getDayOfWeek() > 6 ? candidateTime.getDayOfWeek() - 7 : candidateTime.getDayOfWeek())
                        && candidateTime.getMillis() > relativeTime + SECOND) {
                    return candidateTime;
                }
                candidateTime = candidateTime.plusDays(1);
            }
        } catch (Exception ex) {
            LOGGER.error("getNearestWeekDay error: ", ex);
        }
        return startTime;
    }

    private static DateTime getNearestHoliday(DateTime startTime, Long relativeTime, String timeZone) {
        // If startTime is already more than a second ahead and a holiday, it is kept. Otherwise
        // days from the reference date onward are scanned at startTime's clock time for the first
        // holiday ahead.
        if (startTime.getMillis() > relativeTime + SECOND && isHoliday(startTime)) {
            return startTime;
        }
        DateTime relativeDateTime = new DateTime(relativeTime, timeZone);
        DateTime candidateTime = startTime.withYear(relativeDateTime.getYear());
        candidateTime = candidateTime.withMonthOfYear(relativeDateTime.getMonthOfYear());
        candidateTime = candidateTime.withDayOfMonth(relativeDateTime.getDayOfMonth());
        for (int i = 0; i < 15; i++) {
            if (isHoliday(candidateTime) && candidateTime.getMillis() > relativeTime + SECOND) {
                return candidateTime;
            }
            candidateTime = candidateTime.plusDays(1);
        }
        return startTime;
    }

    private static DateTime getNearestWorkDay(DateTime startTime, Long relativeTime, String timeZone) {
        // Same search as getNearestHoliday, but for workdays, so weekends and the fixed
        // month-and-day holidays are passed over.
        if (startTime.getMillis() > relativeTime + SECOND && isWorkday(startTime)) {
            return startTime;
        }
        DateTime relativeDateTime = new DateTime(relativeTime, timeZone);
        DateTime candidateTime = startTime.withYear(relativeDateTime.getYear());
        candidateTime = candidateTime.withMonthOfYear(relativeDateTime.getMonthOfYear());
        candidateTime = candidateTime.withDayOfMonth(relativeDateTime.getDayOfMonth());
        for (int i = 0; i < 15; i++) { // 最多向后查找15天
            if (isWorkday(candidateTime) && candidateTime.getMillis() > relativeTime + SECOND) {
                return candidateTime;
            }
            candidateTime = candidateTime.plusDays(1);
        }
        return startTime;
    }

    private static DateTime getNearestMonthlyDay(DateTime startTime, Long relativeTime,
                                                 String startDate, String timeZone, Boolean isCron) {
        // Tries the cron item's days of month, in list order, in the reference month and the next
        // two, at startTime's clock time, and returns the first one more than a second after
        // relativeTime. With days [5, 20], a reference of the 10th at 09:00 and a time of 08:00,
        // the 5th has passed, so the 20th is returned. Because the list's order is kept, only an
        // ascending list yields the earliest day.
        if (StringUtils.isEmpty(startDate)) {
            return startTime;
        }
        List<Integer> monthlyDayList = isCron ? new CronItem(startDate).getDays() : new CronItem(startTime, "monthly", startDate).getDays();
        DateTime relativeDateTime = new DateTime(relativeTime, timeZone);
        // Day 1, which every month has, is set before year and month change.
        DateTime candidateTime = startTime.withDayOfMonth(1).withYear(relativeDateTime.getYear());
        candidateTime = candidateTime.withMonthOfYear(relativeDateTime.getMonthOfYear());
        // Unlike the weekly search, any exception here propagates to the caller. Days beyond the
        // length of a month are skipped for that month.
        for (int i = 0; i < 3; i++) {
            for (Integer day : monthlyDayList) {
                if (day > LocalDate.of(candidateTime.getYear(), candidateTime.getMonthOfYear(), 1).lengthOfMonth()) {
                    continue;
                }
                candidateTime = candidateTime.withDayOfMonth(day);
                if (candidateTime.getMillis() > relativeTime + SECOND) {
                    return candidateTime;
                }
            }
            // Resets to day 1 before adding a month, so the next month starts from a valid day
            // whatever day was tried last.
            candidateTime = candidateTime.withDayOfMonth(1).plusMonths(1);
        }
        return startTime;
    }

    private static DateTime getNearestYearlyDay(DateTime startTime, Long relativeTime,
                                                String startDate, String timeZone, Boolean isCron) {
        // The cron item's month is parsed as an int, and a non-numeric month throws
        // NumberFormatException to the caller. Its days are tried in list order in the reference
        // year, then the next. With month 3, day 5 and a reference in month 4, this year's day has
        // passed, so next year's is returned.
        if (StringUtils.isEmpty(startDate)) {
            return startTime;
        }
        CronItem startCronItem = isCron ? new CronItem(startDate) : new CronItem(startTime, "yearly", startDate);
        int startMonth = Integer.parseInt(startCronItem.getMonth());
        List<Integer> yearlyDayList = startCronItem.getDays();
        DateTime relativeDateTime = new DateTime(relativeTime, timeZone);
        DateTime candidateTime = startTime.withYear(relativeDateTime.getYear());
        candidateTime = candidateTime.withMonthOfYear(startMonth);
        for (int i = 0; i < 2; i++) {    // 最多向后查找两年
            for (Integer day : yearlyDayList) {
                candidateTime = candidateTime.withDayOfMonth(day);
                if (candidateTime.getMillis() > relativeTime + SECOND) {
                    return candidateTime;
                }
            }
            candidateTime = candidateTime.plusYears(1);
        }
        return startTime;
    }

    private static DateTime getNearestEveryDay(DateTime startTime, Long relativeTime, String timeZone) {
        // Keeps startTime if it is already more than a second ahead. Otherwise it is moved to the
        // reference date and, if that time has passed, to the next day: with a reference of 09:00
        // and a time of 08:00, tomorrow 08:00 is returned.
        if (startTime.getMillis() > relativeTime + SECOND) {
            return startTime;
        }
        DateTime relativeDateTime = new DateTime(relativeTime, timeZone);

        startTime = startTime.withYear(relativeDateTime.getYear());
        startTime = startTime.withMonthOfYear(relativeDateTime.getMonthOfYear());
        startTime = startTime.withDayOfMonth(relativeDateTime.getDayOfMonth());

        if (startTime.getMillis() > relativeTime + SECOND) {
            return startTime;
        }
        return startTime.plusDays(1);
    }

    private static DateTime getNearestWeekend(DateTime startTime, Long relativeTime, String timeZone) {
        // Same search as getNearestHoliday, but for days isWeekendDay accepts.
        if (startTime.getMillis() > relativeTime + SECOND && isWeekendDay(startTime)) {
            return startTime;
        }
        DateTime relativeDateTime = new DateTime(relativeTime, timeZone);
        DateTime candidateTime = startTime.withYear(relativeDateTime.getYear());
        candidateTime = candidateTime.withMonthOfYear(relativeDateTime.getMonthOfYear());
        candidateTime = candidateTime.withDayOfMonth(relativeDateTime.getDayOfMonth());
        for (int i = 0; i < 15; i++) {
            if (candidateTime.getMillis() > relativeTime + SECOND && isWeekendDay(candidateTime)) {
                return candidateTime;
            }
            candidateTime = candidateTime.plusDays(1);
        }
        return startTime;
    }

    private static DateTime getNearestMondayToFriday(DateTime startTime, Long relativeTime, String timeZone) {
        // This early return needs only startTime after relativeTime, without the one-second margin
        // the scan below uses. The scan then looks for the first Monday–Friday day ahead.
        if (startTime.getMillis() > relativeTime && isMonToFriDay(startTime)) {
            return startTime;
        }
        DateTime relativeDateTime = new DateTime(relativeTime, timeZone);
        DateTime candidateTime = startTime.withYear(relativeDateTime.getYear());
        candidateTime = candidateTime.withMonthOfYear(relativeDateTime.getMonthOfYear());
        candidateTime = candidateTime.withDayOfMonth(relativeDateTime.getDayOfMonth());

        for (int i = 0; i < 15; i++) {
            if (candidateTime.getMillis() > relativeTime + SECOND && isMonToFriDay(candidateTime)) {
                return candidateTime;
            }
            candidateTime = candidateTime.plusDays(1);
        }
        return startTime;
    }

    public static DateTime selectNearestDateTime(DateTime matchedDateTime, String cycle, String startDate,
                                                 Long relativeTime, String timeZone, boolean isCron) {
        // An unknown cycle name returns matchedDateTime as is, and a null cycle throws
        // NullPointerException from the switch. Each search falls back to matchedDateTime when it
        // finds nothing.
        switch (cycle) {
            case "workday":
                return getNearestWorkDay(matchedDateTime, relativeTime, timeZone);
            case "holiday":
                return getNearestHoliday(matchedDateTime, relativeTime, timeZone);
            case "everyweek":
                return getNearestWeekDay(matchedDateTime, relativeTime, cycle, startDate, timeZone, isCron);
            case "monthly":
                return getNearestMonthlyDay(matchedDateTime, relativeTime, startDate, timeZone, isCron);
            case "yearly":
                return getNearestYearlyDay(matchedDateTime, relativeTime, startDate, timeZone, isCron);
            case "everyday":
                return getNearestEveryDay(matchedDateTime, relativeTime, timeZone);
            case "weekend":
                return getNearestWeekend(matchedDateTime, relativeTime, timeZone);
            case "montofri":
                return getNearestMondayToFriday(matchedDateTime, relativeTime, timeZone);
            default:
                return matchedDateTime;
        }
    }

    public static Boolean isCronCircleExtra(String startDate) {
        // Net effect: true exactly when startDate contains '*' or '?'; letter-only text and
        // everything else give false.
        if (StringUtils.isEmpty(startDate)) {
            return FALSE;
        }
        if (startDate.contains("*") || startDate.contains("?")) {
            return TRUE;
        } else if (startDate.toLowerCase().matches("[a-z ]+")) {
            return FALSE;
        }
        return FALSE;
    }

    public static Boolean isOldSoundboxCircleExtra(String startDate) {
        // For non-empty input this is the negation of isCronCircleExtra: true unless '*' or '?'
        // appears. Empty input gives false.
        if (StringUtils.isEmpty(startDate)) {
            return FALSE;
        }
        if (startDate.contains("*") || startDate.contains("?")) {
            return FALSE;
        } else if (startDate.toLowerCase().matches("[a-z ]+")) {
            return TRUE;
        }
        return TRUE;
    }

    public static DateTime getDateTime(String dateTimeStr) {
        // Accepts three ISO shapes: no offset, a '+' offset or a '-' offset. Other shapes, such as
        // a trailing Z, or a parse failure give null.
        if (StringUtils.isEmpty(dateTimeStr)) {
            return null;
        }
        try {
            // yyyy-MM-dd'T'HH:mm:ss.SSS
            if (dateTimeStr.matches(
                    "\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
                return DateTime.fromDateTimeString(dateTimeStr);
            }
            // yyyy-MM-dd'T'HH:mm:ss.SSS+08:00
            else if (dateTimeStr.matches(
                    "\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?(\\+\\d{2}:?\\d{2})")) {
                // The zone becomes "GMT+" plus the text after '+', e.g. "GMT+08:00".
                String[] splits = dateTimeStr.split("\\+");
                if (splits.length > 1) {
                    return DateTime.fromDateTimeString(dateTimeStr, "GMT+" + splits[1]);
                }
                return DateTime.fromDateTimeString(dateTimeStr);
            }
            // yyyy-MM-dd'T'HH:mm:ss-08:00
            else if (dateTimeStr.matches(
                    "\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?(-\\d{2}:?\\d{2})")) {
                // The last '-' is the offset's sign, because the date's hyphens come earlier. The
                // text before it is parsed in a zone such as "GMT-05:00".
                return DateTime.fromDateTimeString(dateTimeStr.substring(0, dateTimeStr.lastIndexOf("-")),
                        "GMT" + dateTimeStr.substring(dateTimeStr.lastIndexOf("-")));
            }
        } catch (Exception ex) {
            LOGGER.info("new datetime from str error:" + dateTimeStr);
        }
        return null;
    }

    public static String switchFormat(String inputStr, String inputFormat, String outputFormat) {
        // Re-renders a date string, e.g. from "yyyyMMdd" to "yyyy-MM-dd", with both formats in the
        // JVM default zone. A parse error gives "", while an invalid pattern throws from the
        // constructors outside the try.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat);
        SimpleDateFormat formatResult = new SimpleDateFormat(outputFormat);
        try {
            return formatResult.format(simpleDateFormat.parse(inputStr));
        } catch (Exception ex) {
            LOGGER.error("switchFormat error: ", ex);
        }
        return "";
    }

    /**
     * Splits a range at 到 and gives the end the start's day, weekday or period when it lacks them.
     * Null is returned unless the split yields exactly two parts; split drops trailing empty
     * parts, so "八点到" gives null. A null timeStr throws.
     */
    public static Pair<String, String> splitDuration(String timeStr) {
        String startTimeStr, endTimeStr;
        String[] segment = timeStr.split("到");
        if (segment.length != 2) {
            return null;
        }
        startTimeStr = segment[0];
        endTimeStr = segment[1];
        // Bare clock start: each side that ends in 点 gets 钟 appended, so "八点到十点" gives ("八点钟",
        // "十点钟"). The end is otherwise left alone.
        if (isOnlyTime(segment[0])) {
            if (startTimeStr.endsWith("点")) {
                startTimeStr += "钟";
            }
            if (endTimeStr.endsWith("点")) {
                endTimeStr += "钟";
            }
            return new ImmutablePair<>(startTimeStr, endTimeStr);
        } else {
            // The clock part is found after removing the day and weekday text. The start can then
            // be compared with day + period + clock or with weekday + period + clock.
            String dateStr = getCertainDayStr(startTimeStr);
            String weekdayStr = getWeekDayStr(startTimeStr);
            String timestr = startTimeStr;
            if (!dateStr.isEmpty()) {
                timestr = timestr.replace(dateStr, "");
            }
            if (!weekdayStr.isEmpty()) {
                timestr = timestr.replace(weekdayStr, "");
            }
            String periodStr = getPeriodInDayStr(startTimeStr);
            timestr = getTimeStr(timestr);
            // For "明天晚上八点到十点", the start equals "明天" + "晚上" + "八点", so the end becomes "明天晚上十点".
            // An end with its own period, such as "凌晨一点", only gets the day.
            if (startTimeStr.equals(dateStr + periodStr + timestr)) {
                if (isOnlyTime(endTimeStr)) {
                    endTimeStr = dateStr + periodStr + endTimeStr;
                } else if (isTimeWithPeriodStr(endTimeStr)) {
                    endTimeStr = dateStr + endTimeStr;
                }
            } else if (startTimeStr.equals(weekdayStr + periodStr + timestr)) {
                // Weekday form: "周三上午九点到十一点" gives the end "周三上午十一点".
                if (isOnlyTime(endTimeStr)) {
                    endTimeStr = weekdayStr + periodStr + endTimeStr;
                } else if (isTimeWithPeriodStr(endTimeStr)) {
                    endTimeStr = weekdayStr + endTimeStr;
                }
            } else {
                // Any other start: everything except the clock time becomes the prefix, so
                // "三月五号早上八点" gives "三月五号早上". An end with its own period has the prefix's period
                // removed first.
                String periodStr2 = startTimeStr.replace(timestr, "");
                if (isOnlyTime(endTimeStr)) {
                    endTimeStr = periodStr2 + endTimeStr;
                } else if (isTimeWithPeriodStr(endTimeStr)) {
                    endTimeStr = periodStr2.replace(periodStr, "") + endTimeStr;
                }
            }
            startTimeStr += startTimeStr.endsWith("点") ? "钟" : "";
            endTimeStr += endTimeStr.endsWith("点") ? "钟" : "";
            // 钟 is appended before the night rewrite, which keeps the tail: "晚上十一点到一点" ends as
            // ("晚上十一点钟", "明天凌晨一点钟").
            startTimeStr = replaceDateTimeToken(startTimeStr);
            endTimeStr = replaceDateTimeToken(endTimeStr);

            return new ImmutablePair<>(startTimeStr, endTimeStr);
        }
    }

    /**
     * Splits a range query into start and end slot values, the JSON text from the recognizer.
     * Without a 到 split, the whole query is recognized as the start and the end is null. Null is
     * returned for empty input, for any exception, or when either value lacks value_timestamp.
     */
    public static Pair<String, String> splitSpecifiedTimeDuration(String query, Long relativeTime, String timeZone, Boolean useDST) {
        try {
            if (StringUtils.isNotEmpty(query)) {
                String startTime = null;
                String endTime = null;

                Pair<String, String> durationPair = splitDuration(query);
                if (durationPair == null) {                            //按日期等补全处理,没有**到**的解析方式
                    List<RecognizeResult> startResultList = TimeUtils.extractTime(query, relativeTime, timeZone, useDST);
                    if (startResultList.size() > 0) {
                        startTime = startResultList.get(0).getValue();
                    }
                } else {
                    List<RecognizeResult> startResultList = TimeUtils.extractTime(durationPair.getLeft(), relativeTime, timeZone, useDST);
                    if (startResultList.size() > 0) {
                        startTime = startResultList.get(0).getValue();
                    }
                    if (!String.valueOf(durationPair.getLeft()).equals(durationPair.getRight())) {//起始时间一致，则endtime为null
                        List<RecognizeResult> endResultList = TimeUtils.extractTime(durationPair.getRight(), relativeTime, timeZone, useDST);
                        if (endResultList.size() > 0) {
                            endTime = endResultList.get(0).getValue();
                        }
                    }
                }


                if (startTime != null && !startTime.isEmpty() && endTime != null && !endTime.isEmpty()) {
                    JSONObject startTimeObj = JSONObject.fromObject(startTime);
                    JSONObject endTimeObj = JSONObject.fromObject(endTime);
                    if (!startTimeObj.has("value_timestamp") || !endTimeObj.has("value_timestamp")) {
                        return null;
                    }
                    long startTs = startTimeObj.getLong("value_timestamp");
                    long endTs = endTimeObj.getLong("value_timestamp");
                    // An end that is not after the start is kept only for a 10–12 o'clock start
                    // (optionally after 上午 or 中午) and a 1–3 o'clock end. That end is re-recognized
                    // with 下午 in front, so "十一点到一点" retries the end as "下午一点钟". Every other such
                    // end becomes null while the start is kept.
                    if (endTs <= startTs) {
                        String startToken = startTimeObj.getString("token");
                        String endToken = endTimeObj.getString("token");
                        if (!startToken.matches("(上午|中午)?(十|十一|十二|10|11|12)点.*?") ||
                                !endToken.matches("[一二三123]点.*?")) {
                            endTime = null;
                        } else {
                            // DST is forced on for this retry, whatever useDST was.
                            List<RecognizeResult> endResultList = TimeUtils.extractTime("下午" + endToken, relativeTime, timeZone, true);
                            if (!endResultList.isEmpty()) {
                                endTime = endResultList.get(0).getValue();
                            } else {
                                endTime = null;
                            }
                        }
                    }
                }
                LOGGER.debug(String.format("%s splited to %s  %s", query, startTime, endTime));
                return new ImmutablePair<>(startTime, endTime);
            }
        } catch (Exception ex) {
            LOGGER.error("splitSpecifiedTimeDuration error: ", ex);
        }
        return null;
    }

}
