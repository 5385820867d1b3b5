/*
 * Adjusts the start and end of a DurationSlot against the current time and the user's time intent,
 * then renders the gap between them as Chinese speech text. The date-level calibrators pick which
 * year, or which edge of a multi-day span, a date should take. The time-level calibrators move a
 * clock time onto a reference date and step it by 24 or 12 hours. calibrateTime chooses among the
 * time-level calibrators and prefixes rewritten time tokens with a period-of-day word.
 * getUnitValueMap splits a day count and the slot's delta into units; getTimeUnitSpeak and
 * getNoUnitSpeak turn that into text. All state lives in the passed DurationSlot, which the
 * calibrators change in place and which later calls read back.
 */
package com.xiaomi.ai.domain.time.provider.skill.duration;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.Utils.UserTimeIntent;
import com.xiaomi.ai.nlp.factoid.utils.Lunar;
import com.xiaomi.ai.nlp.factoid.utils.LunarUtil;
import com.xiaomi.ai.nlp.factoid.utils.Solar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DurationTool {
    private static final Logger LOGGER = LoggerFactory.getLogger(DurationTool.class);

    /**
     * Fixed unit order. getUnitValueMap and getTimeUnitSpeak both walk this list, so spoken text
     * always runs year, month, day, hour, minute, second, week, whatever order the caller's map or
     * set has.
     */
    private static final List<String> TIME_UNITS = Arrays.asList("year", "month", "day", "hour", "minute", "second", "week");

    /**
     * 矫正 base duration, 即 上上周，2010年10月等
     * 05-31，06-01，06-02
     * 问：06-04到06-05的差是多少
     * @param logId
     * @param durationSlot
     * @param nowTime
     * @param userTimeIntent
     */
    public static void calibrateBaseDuration(String logId,
                                             DurationSlot durationSlot,
                                             DateTime nowTime,
                                             UserTimeIntent userTimeIntent) {
        // With a blank base time the start is left as it is and only logged.
        if (StringUtils.isNotBlank(durationSlot.getBaseTime())) {
            long start = durationSlot.getStart().getMillis();
            long end = durationSlot.getStart().getMillis();
            // If parsing fails, start and end both keep the slot's current start, so every branch
            // below writes that same start back.
            try {
                JSONObject jsonObject = new JSONObject(durationSlot.getBaseTime());
                start = Long.parseLong(jsonObject.getString("start_ts"));
                // end_ts is treated as exclusive, so subtracting 1 ms gives the span's last
                // instant. A day span ending at the next midnight becomes 23:59:59.999 of the same
                // day, which keeps the end on the right date.
                end = Long.parseLong(jsonObject.getString("end_ts")) - 1;
            } catch (Exception ex) {
                //json失败
                LOGGER.error("{} base_time 解析失败 {}", logId, durationSlot.getBaseTime(), ex);
            }
            // 只有节日存在天数超过7天的情况
            if (Days.daysBetween(new DateTime(start), new DateTime(end)).getDays() > 7
                    && !durationSlot.getBaseTokenDesc().getOffset()
                    && durationSlot.getBaseTokenDesc().getYear() <= 0) {
                // case 1
                if (start < nowTime.getMillis() && end > nowTime.getMillis()) {
                    // A long span without offset or explicit year, with now inside it: intent 1 or
                    // 4 moves the start to the span's last instant, and any other intent moves it
                    // to the first.
                    if (userTimeIntent.getValue() == 1 || userTimeIntent.getValue() == 4) {
                        durationSlot.setStart(new DateTime(end));
                    } else {
                        durationSlot.setStart(new DateTime(start));
                    }
                } else {
                    // case 2
                    if (userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) {
                        // Now is outside the long span. For intent 2 or 3, an end still ahead of
                        // now means the span has not happened yet this year, so last year's end is
                        // used. For example, with now on 03-01 and a span 07-01 to 08-31, the
                        // start becomes last year's 08-31.
                        if (end > nowTime.getMillis()) {
                            durationSlot.setStart(new DateTime(end).minusYears(1));
                        } else {
                            durationSlot.setStart(new DateTime(end));
                        }
                    } else {
                        // Any intent other than 2 or 3 takes the span's first instant, whether the
                        // span is before or after now.
                        durationSlot.setStart(new DateTime(start));
                    }
                }
            } else {
                // A short span, an offset, or an explicit year clamps the start to the edge of the
                // span nearest now. A span entirely past, such as last week, gives its final
                // instant, and a span ahead gives its first. When now is inside, the intent picks
                // the edge as in the long case.
                if (nowTime.getMillis() < start) {
                    durationSlot.setStart(new DateTime(start));
                } else if (nowTime.getMillis() > end) {
                    durationSlot.setStart(new DateTime(end));
                } else if (userTimeIntent.getValue() == 1 || userTimeIntent.getValue() == 4) {
                    durationSlot.setStart(new DateTime(end));
                } else {
                    durationSlot.setStart(new DateTime(start));
                }
            }
        }
        LOGGER.info("{} -calibrateBaseDuration- {}", logId, durationSlot.getStart());
    }

    /**
     * 矫正end，如05-31，06-01，06-02
     * 问 ： 09-01 到现在差了多少天
     * @param logId
     * @param durationSlot
     * @param nowTime
     * @param userTimeIntent
     */
    public static void calibrateEndDate(String logId,
                                        DurationSlot durationSlot,
                                        DateTime nowTime,
                                        UserTimeIntent userTimeIntent) {
        // Only acts when the target has a month. For UNKNOWN, it keeps whichever of end and end
        // minus one year is nearer now. For example, with now on 06-03 and end on 12-01, end is
        // about 181 days ahead while last year's 12-01 is about 184 days back, so end stays. An
        // end already before now makes the left side negative and is always kept.
        if (userTimeIntent.equals(UserTimeIntent.UNKNOWN) && durationSlot.getTargetTokenDesc().getMonth() != 0) {
            DateTime endDateTime = durationSlot.getEnd().getMillis() - nowTime.getMillis() > nowTime.getMillis() - durationSlot.getEnd().minusYears(1).getMillis() ? durationSlot.getEnd().minusYears(1) : durationSlot.getEnd();
            durationSlot.setEnd(new DateTime(endDateTime.getMillis()));
        } else if (userTimeIntent.equals(UserTimeIntent.PAST) && durationSlot.getTargetTokenDesc().getMonth() != 0 && durationSlot.getEnd().getMillis() > nowTime.getMillis()) {
            // PAST with a month: an end after now is moved to the same date last year.
            durationSlot.setEnd(durationSlot.getEnd().minusYears(1));
        }
        LOGGER.info("{} -calibrateEndDate- {}", logId, durationSlot.getEnd());
    }

    /**
     * 如 05-31，06-01，06-02
     * (基于CalibrateEndDate) : 06-04到06-05的差是多少
     * @param logId
     * @param durationSlot
     * @param nowTime
     * @param userTimeIntent
     */
    public static void calibrateEndDateTwo(String logId,
                                           DurationSlot durationSlot,
                                           DateTime nowTime,
                                           UserTimeIntent userTimeIntent) {
        // 根据离当前时间最近的 day 和month 和当前时间的now组装新时间
        DateTime tempNow = nowTime.withDate(nowTime.getYear(), durationSlot.getEnd().getMonthOfYear(), durationSlot.getEnd().withYear(nowTime.getYear()).getDayOfMonth());
        // tempNow keeps now's year and time of day. Intent 1 or 4 yields an end not after now; for
        // example, now 06-03 and end 06-05 gives last year's 06-05. Intent 2 or 3 yields an end
        // not before now. Without a month, the end is left as is. A 02-29 end in a non-leap
        // current year becomes 02-28.
        if ((userTimeIntent.getValue() == 1 || userTimeIntent.getValue() == 4) && durationSlot.getTargetTokenDesc().getMonth() != 0) {
            // 若组装的新时间在当前日期之后，则取前一年该时间
            if (tempNow.getMillis() > nowTime.getMillis()) {
                durationSlot.setEnd(tempNow.minusYears(1));
            } else {
                // 若组装的新时间在当前之前或等于，取本年
                durationSlot.setEnd(tempNow);
            }
        } else if ((userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) && durationSlot.getTargetTokenDesc().getMonth() != 0) {
            // 若组装的新时间在当前时间之前，取下一年
            if (tempNow.getMillis() < nowTime.getMillis()) {
                durationSlot.setEnd(tempNow.plusYears(1));
            } else {
                // 组装的新时间在当前时间之后，取本年
                durationSlot.setEnd(tempNow);
            }
        }
        LOGGER.info("{} -calibrateEndDateTwo- {}", logId, durationSlot.getEnd());
    }

    /**
     * Lunar version of calibrateEndDate. The alternative to the current end is the solar date of
     * the same lunar month and day one lunar year earlier, rather than the same solar date minus a
     * year.
     */
    public static void calibrateEndLunarDate(String logId,
                                             DurationSlot durationSlot,
                                             DateTime nowTime,
                                             UserTimeIntent userTimeIntent) {
        // Converts the end's solar date to lunar. The lunar year minus one is then converted back
        // to solar, with false as the fourth argument.
        Lunar endLunar = LunarUtil.solar2Lunar(durationSlot.getEnd().getYear(), durationSlot.getEnd().getMonthOfYear(), durationSlot.getEnd().getDayOfMonth());
        Solar lastNewYear = LunarUtil.lunar2Solar(endLunar.getYear() - 1, endLunar.getMonth(), endLunar.getDay(), false);
        // Built from a new DateTime, so this candidate carries the clock's current time of day and
        // default zone, not the end's time of day.
        DateTime lastNewYearDateTime = new DateTime().withDate(lastNewYear.getYear(), lastNewYear.getMonth(), lastNewYear.getDay());
        if (userTimeIntent.equals(UserTimeIntent.UNKNOWN)) {
            // UNKNOWN keeps whichever candidate is nearer now, using the same distance test as
            // calibrateEndDate. An end before now is always kept.
            long end = durationSlot.getEnd().getMillis() - nowTime.getMillis() > nowTime.getMillis() - lastNewYearDateTime.getMillis() ? lastNewYearDateTime.getMillis() : durationSlot.getEnd().getMillis();
            durationSlot.setEnd(new DateTime(end));
        } else if (userTimeIntent.equals(UserTimeIntent.PAST) && durationSlot.getEnd().getMillis() > nowTime.getMillis()) {
            // PAST with an end after now takes the earlier lunar-year candidate.
            durationSlot.setEnd(new DateTime(lastNewYearDateTime));
        }
        LOGGER.info("{} -calibrateEndLunarDate- {}", logId, durationSlot.getEnd());
    }

    /**
     * Puts endTime's clock time on now's date, then orders it around now by intent. With
     * definiteTime the step is a whole day; without it the step is 12 hours, since a time with no
     * period word could be either half of the day.
     */
    public static DateTime calibrateEndTime(DateTime endTime, DateTime now, UserTimeIntent userTimeIntent, boolean definiteTime) {
        // 取 now 的日期与 endTime 的时刻
        endTime = now.withTime(endTime.toLocalTime());
        // Definite time: intent 2 or 3 pushes an end earlier than now to the next day. Every other
        // intent pulls an end later than now back one day.
        if (definiteTime) {
            if (userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) {
                if (endTime.getMillis() < now.getMillis()) {
                    endTime = endTime.plusDays(1);
                }
            } else if (endTime.getMillis() > now.getMillis()) {
                endTime = endTime.minusDays(1);
            }
        } else if (userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) {
            // Steps forward in 12-hour units until the end is not before now, leaving it in the
            // window from now to now + 12h. For example, with now at 21:00 and end at 08:00, 20:00
            // is still before now, so the end becomes 08:00 the next day.
            if (endTime.getMillis() < now.getMillis()) {
                while (endTime.getMillis() < now.getMillis()) {
                    endTime = endTime.plusHours(12);
                }
            }
        } else if (userTimeIntent.getValue() == 1 || userTimeIntent.getValue() == 4) {
            // Steps back 12 hours until the end is not after now, leaving it within 12 hours
            // before now.
            if (endTime.getMillis() > now.getMillis()) {
                while (endTime.getMillis() > now.getMillis()) {
                    endTime = endTime.minusHours(12);
                }
            } else if (endTime.plusHours(12).getMillis() < now.getMillis()) {
                endTime = endTime.plusHours(12);
            }
        }
        return endTime;
    }

    /**
     * 如 05-31，06-01，06-02
     * (基于calibrateStartDate和calibrateEndDate) : 问06-04到06-05的差是多少
     * @param logId
     * @param durationSlot
     * @param nowTime
     * @param userTimeIntent
     */
    public static void calibrateStartDate(String logId,
                                          DurationSlot durationSlot,
                                          DateTime nowTime,
                                          UserTimeIntent userTimeIntent) {
        // Start-side counterpart of calibrateEndDate, keyed on the base month. For UNKNOWN it
        // keeps whichever of start and start minus one year is nearer now, and a start already
        // before now is kept.
        if (userTimeIntent.equals(UserTimeIntent.UNKNOWN) && durationSlot.getBaseTokenDesc().getMonth() != 0) {
            DateTime startDateTime = durationSlot.getStart().getMillis() - nowTime.getMillis() > nowTime.getMillis() - durationSlot.getStart().minusYears(1).getMillis() ? durationSlot.getStart().minusYears(1) : durationSlot.getStart();
            durationSlot.setStart(new DateTime(startDateTime.getMillis()));
        } else if ((userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) && durationSlot.getBaseTokenDesc().getMonth() != 0 && durationSlot.getStart().getMillis() > nowTime.getMillis()) {
            // For intent 2 or 3 with a month, a start after now is taken one year earlier.
            durationSlot.setStart(durationSlot.getStart().minusYears(1));
        }
        LOGGER.info("{} -calibrateStartDate- {}", logId, durationSlot.getStart());
    }

    /**
     * 如 05-31，06-01，06-02
     * (基于CalibrateStartDate) : 问06-04到06-05的差是多少
     * @param logId
     * @param durationSlot
     * @param nowTime
     * @param userTimeIntent
     */
    public static void calibrateStartDateTwo(String logId,
                                             DurationSlot durationSlot,
                                             DateTime nowTime,
                                             UserTimeIntent userTimeIntent) {
        // 根据当前时间和最近的day，month 构建新的时间
        DateTime tempNow = nowTime.withDate(nowTime.getYear(), durationSlot.getStart().getMonthOfYear(), durationSlot.getStart().withYear(nowTime.getYear()).getDayOfMonth());
        // Rebuilds the start on now's year and time of day; a 02-29 start in a non-leap year
        // becomes 02-28. Intent 1 or 4 wants a start not before now. For example, with now on
        // 06-03 and start on 06-01, the start becomes next year's 06-01. This is the reverse of
        // calibrateEndDateTwo.
        if ((userTimeIntent.getValue() == 1 || userTimeIntent.getValue() == 4) && durationSlot.getBaseTokenDesc().getMonth() != 0){
            if (tempNow.getMillis() < nowTime.getMillis()) {
                // 选择下一年
                durationSlot.setStart(tempNow.plusYears(1));
            } else {
                // 选择当年
                durationSlot.setStart(tempNow);
            }
        } else if ((userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) && durationSlot.getBaseTokenDesc().getMonth() != 0) {
            // Intent 2 or 3 wants a start not after now, so a rebuilt date later than now goes
            // back one year.
            if (tempNow.getMillis() > nowTime.getMillis()) {
                // 选择上一年
                durationSlot.setStart(tempNow.minusYears(1));
            } else {
                // 选择当年
                durationSlot.setStart(tempNow);
            }
        }
        LOGGER.info("{} -calibrateStartDateTwo- {}", logId, durationSlot.getStart());
    }

    /**
     * Lunar version of calibrateStartDate. The alternative start is the same lunar month and day
     * one lunar year earlier, with the clock's time of day.
     */
    public static void calibrateStartLunarDate(String logId,
                                               DurationSlot durationSlot,
                                               DateTime nowTime,
                                               UserTimeIntent userTimeIntent) {
        Lunar startLunar = LunarUtil.solar2Lunar(durationSlot.getStart().getYear(), durationSlot.getStart().getMonthOfYear(), durationSlot.getStart().getDayOfMonth());
        Solar lastNewYear = LunarUtil.lunar2Solar(startLunar.getYear() - 1, startLunar.getMonth(), startLunar.getDay(), false);
        DateTime lastNewYearDateTime = new DateTime().withDate(lastNewYear.getYear(), lastNewYear.getMonth(), lastNewYear.getDay());
        if (userTimeIntent.equals(UserTimeIntent.UNKNOWN)) {
            // UNKNOWN keeps whichever of start and the lunar candidate is nearer now. A start
            // already before now always stays.
            long start = durationSlot.getStart().getMillis() - nowTime.getMillis() > nowTime.getMillis() - lastNewYearDateTime.getMillis() ? lastNewYearDateTime.getMillis() : durationSlot.getStart().getMillis();
            durationSlot.setStart(new DateTime(start));
        } else if ((userTimeIntent.equals(UserTimeIntent.REMAIN) || userTimeIntent.equals(UserTimeIntent.FUTURE)) && durationSlot.getStart().getMillis() > nowTime.getMillis()) {
            // REMAIN or FUTURE with a start after now takes the earlier lunar-year candidate.
            durationSlot.setStart(lastNewYearDateTime);
        }
        LOGGER.info("{} -calibrateStartLunarDate- {}", logId, durationSlot.getStart());
    }

    /**
     * 示例 05-31，06-01，06-02
     * (基于 calibrateStartDate) 问 06-04和06-07的差是多少
     * @param startTime
     * @param now
     * @param userTimeIntent
     * @param definiteTime
     * @return
     */
    public static DateTime calibrateStartTime(DateTime startTime, DateTime now, UserTimeIntent userTimeIntent, boolean definiteTime) {
        // 取 now 的日期与 startTime 的时刻
        startTime = now.withTime(startTime.toLocalTime());
        // Mirror of calibrateEndTime for the start, with now being the reference passed in.
        // Definite time: intent 2 or 3 moves a start later than now back one day; every other
        // intent moves a start earlier than now forward one day.
        if (definiteTime) {
            if (userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) {
                if (startTime.getMillis() > now.getMillis()) {
                    startTime = startTime.minusDays(1);
                }
            } else if (startTime.getMillis() < now.getMillis()) {
                startTime = startTime.plusDays(1);
            }
        } else if (userTimeIntent.getValue() == 2 || userTimeIntent.getValue() == 3) {
            // Steps back 12 hours until the start is not after now, which puts it within 12 hours
            // before now.
            if (startTime.getMillis() > now.getMillis()) {
                while (startTime.getMillis() > now.getMillis()) {
                    startTime = startTime.minusHours(12);
                }
            }
        } else {
            // Covers every intent other than 2 and 3, UNKNOWN included, unlike calibrateEndTime.
            // The start steps forward 12 hours until it is not before now.
            while (startTime.getMillis() < now.getMillis()) {
                startTime = startTime.plusHours(12);
            }
        }
        return startTime;
    }

    /**
     * 矫正target duration，如 05-31，06-01，06-02
     * 问06-04到06-05的差是多少
     * @param logId
     * @param durationSlot
     * @param nowTime
     * @param userTimeIntent
     */
    public static void calibrateTargetDuration(String logId,
                                               DurationSlot durationSlot,
                                               DateTime nowTime,
                                               UserTimeIntent userTimeIntent) {
        // Target-side counterpart of calibrateBaseDuration, writing the slot's end. With a blank
        // target time the end is untouched.
        if (StringUtils.isNotBlank(durationSlot.getTargetTime())) {
            long start = durationSlot.getEnd().getMillis();
            long end = durationSlot.getEnd().getMillis();
            // On a parse failure, start and end both stay at the slot's current end, so the end is
            // rewritten unchanged.
            try {
                JSONObject jsonObject = new JSONObject(durationSlot.getTargetTime());
                start = Long.parseLong(jsonObject.getString("start_ts"));
                // end_ts is exclusive; minus 1 ms gives the inclusive last instant of the target
                // span.
                end = Long.parseLong(jsonObject.getString("end_ts")) - 1;
            } catch (Exception ex) {
                //json失败
                LOGGER.error("{} target_time 解析失败 {}", logId, durationSlot.getTargetTime(), ex);
            }
            // Long span without offset or explicit year. Unlike the base side, intent 1 with now
            // inside picks the span's first instant, while other intents except 4 pick its last.
            if (Days.daysBetween(new DateTime(start), new DateTime(end)).getDays() > 7
                    && !durationSlot.getTargetTokenDesc().getOffset()
                    && durationSlot.getTargetTokenDesc().getYear() <= 0) {
                // 若当前时间位于target duration之间的情况
                if (start < nowTime.getMillis() && end > nowTime.getMillis()) {
                    if (userTimeIntent.getValue() == 1) {
                        durationSlot.setEnd(new DateTime(start));
                    } else if (userTimeIntent.getValue() == 4){
                        // 取距离现在较近的一端
                        if (end - nowTime.getMillis() > nowTime.getMillis() - start) {
                            // For example, with now on 06-03 and a span from 06-01 to 06-10, the
                            // end is 7 days away and the start 2 days, so the end becomes 06-01. A
                            // tie goes to the span's end.
                            durationSlot.setEnd(new DateTime(start));
                        } else {
                            durationSlot.setEnd(new DateTime(end));
                        }
                    } else {
                        // 未来时间
                        durationSlot.setEnd(new DateTime(end));
                    }
                } else if (userTimeIntent.getValue() == 1) {
                    // 已过的
                    if (start > nowTime.getMillis()) {
                        // 这里的情况有目前的时间在target的start之前
                        durationSlot.setEnd(new DateTime(end).minusYears(1));
                    } else {
                        // Intent 1 with the span not ahead of now uses its last instant this year.
                        durationSlot.setEnd(new DateTime(end));
                    }
                } else if (userTimeIntent.getValue() == 4) {
                    // 比较start到现在和前一年end到现在的距离，取其小
                    if (Math.abs(start - nowTime.getMillis()) > Math.abs(new DateTime(end).minusYears(1).getMillis() - nowTime.getMillis())) {
                        // Intent 4 outside the span: compares the span start with last year's span
                        // end, both by distance to now. A tie keeps the span start.
                        durationSlot.setEnd(new DateTime(end).minusYears(1));
                    } else {
                        durationSlot.setEnd(new DateTime(start));
                    }
                } else {
                    // 未来时间情况
                    durationSlot.setEnd(new DateTime(start));
                }
            } else {
                // A short span, an offset, or an explicit year clamps the end to the nearest edge
                // when now is outside. Inside the span, intent 1 or 4 takes the first instant and
                // other intents take the last.
                if (nowTime.getMillis() < start) {
                    durationSlot.setEnd(new DateTime(start));
                } else if (nowTime.getMillis() > end) {
                    durationSlot.setEnd(new DateTime(end));
                } else if (userTimeIntent.getValue() == 1 || userTimeIntent.getValue() == 4 ) {
                    durationSlot.setEnd(new DateTime(start));
                } else {
                    durationSlot.setEnd(new DateTime(end));
                }
            }
        }

        LOGGER.info("{} -calibrateTargetDuration- {}", logId, durationSlot.getEnd());
    }

    /**
     * 矫正 time
     * @param logId
     * @param durationSlot
     * @param userTimeIntent
     */
    public static void calibrateTime(String logId, DurationSlot durationSlot, UserTimeIntent userTimeIntent) {
        // 没有两个时间（即没有 base duration 和 target duration， 只有 start 和 end），且 target 不是偏移类型
        if (!durationSlot.isTwoTime() && !durationSlot.getTargetTokenDesc().getOffset()) {
            // 若 target duration 存在具体时间
            if (isDefiniteTime(durationSlot.getTargetTime(), durationSlot.getTargetTokenDesc().getHour())) {
                // Single-time case: the end is ordered against the slot's start, not the clock.
                // Intent 4 is replaced by FUTURE; otherwise the slot's own intent is used, not the
                // userTimeIntent parameter.
                if (userTimeIntent.getValue() == 4) {
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), UserTimeIntent.FUTURE, true));
                } else {
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), true));
                }
            } else {
                if (userTimeIntent.getValue() == 4) {
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), UserTimeIntent.FUTURE, false));
                } else {
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), false));
                }
                // Only a non-definite target gets its token prefixed with a period-of-day word,
                // taken from the hour the end landed on.
                durationSlot.setTargetDTToken(rewriteTimeToken(durationSlot.getTargetDTToken(), durationSlot.getEnd()));
            }
        } else if (durationSlot.isTwoTime()){
            // 存在两个时间，含target duration 和 base duration
            // 根据base_time 和 target_time 的节点类型 调用对应的矫正函数进行矫正
            boolean baseIsDefiniteTime = isDefiniteTime(durationSlot.getBaseTime(), durationSlot.getBaseTokenDesc().getHour());
            // A null or unparseable time string still yields a result here, decided by the hour
            // alone (see isDefiniteTime).
            boolean targetIsDefiniteTime = isDefiniteTime(durationSlot.getTargetTime(), durationSlot.getTargetTokenDesc().getHour());
            // Neither side is an offset. The start is first snapped toward the clock by
            // getStartTime. The end is then ordered against that new start, so setting the start
            // must come first.
            if (!durationSlot.getBaseTokenDesc().getOffset() && !durationSlot.getTargetTokenDesc().getOffset()) {
                // 若 base duration 和 target duration 都是明确时间
                if (baseIsDefiniteTime && targetIsDefiniteTime) {
                    durationSlot.setStart(getStartTime(durationSlot.getStart(), new DateTime(), true));
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), true));
                } else if (baseIsDefiniteTime) {
                    // base duration为明确时间， target duration不为明确时间
                    durationSlot.setStart(getStartTime(durationSlot.getStart(), new DateTime(), true));
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), false));
                    durationSlot.setTargetDTToken(rewriteTimeToken(durationSlot.getTargetDTToken(), durationSlot.getEnd()));
                } else if (targetIsDefiniteTime) {
                    // base duration 为非明确时间
                    durationSlot.setStart(getStartTime(durationSlot.getStart(), new DateTime(), false));
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), true));
                    durationSlot.setBaseDTToken(rewriteTimeToken(durationSlot.getBaseDTToken(), durationSlot.getStart()));
                } else {
                    // 都为非明确时间
                    durationSlot.setStart(getStartTime(durationSlot.getStart(), new DateTime(), false));
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), false));
                    durationSlot.setBaseDTToken(rewriteTimeToken(durationSlot.getBaseDTToken(), durationSlot.getStart()));
                    durationSlot.setTargetDTToken(rewriteTimeToken(durationSlot.getTargetDTToken(), durationSlot.getEnd()));
                }
            } else if (!durationSlot.getBaseTokenDesc().getOffset()) {
                // Only the base is absolute: the start is ordered against the end, which the
                // target offset has already fixed.
                if (baseIsDefiniteTime) {
                    durationSlot.setStart(calibrateStartTime(durationSlot.getStart(), durationSlot.getEnd(), durationSlot.getUserTimeIntent(), true));
                } else {
                    durationSlot.setStart(calibrateStartTime(durationSlot.getStart(), durationSlot.getEnd(), durationSlot.getUserTimeIntent(), false));
                    durationSlot.setBaseDTToken(rewriteTimeToken(durationSlot.getBaseDTToken(), durationSlot.getStart()));
                }
            } else if (!durationSlot.getTargetTokenDesc().getOffset()) {
                // Only the target is absolute: the end is ordered against the start. When both
                // sides are offsets, nothing is changed.
                if (targetIsDefiniteTime) {
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), true));
                } else {
                    durationSlot.setEnd(calibrateEndTime(durationSlot.getEnd(), durationSlot.getStart(), durationSlot.getUserTimeIntent(), false));
                    durationSlot.setTargetDTToken(rewriteTimeToken(durationSlot.getTargetDTToken(), durationSlot.getEnd()));
                }
            }
        }
        LOGGER.info("{} -calibrateTime- {}", logId, durationSlot);
    }

    /**
     * Spells each decimal digit as a Chinese numeral, with no place words; for example, 2010 gives
     * 二零一零. A negative year makes Integer.parseInt throw on the minus sign.
     */
    public static String convertYear(int year) {
        String[] num = {"零", "一","二","三","四","五","六","七","八","九"};
        StringBuilder yearChinese = new StringBuilder();
        char[] yearCh =String.valueOf(year).toCharArray();
        for (char c : yearCh) {
            yearChinese.append(num[Integer.parseInt(String.valueOf(c))]);
        }
        return yearChinese.toString();
    }

    /**
     * Speech text for a duration when no unit was asked for. Years use a fixed 365 days; for
     * example, 800 days gives 2年70天.
     */
    public static String getNoUnitSpeak(DurationSlot durationSlot, long days) {
        StringBuilder timeSpeak = new StringBuilder();
        if (days > 365) {
            // 可能出现数百年的天数情况
            timeSpeak.append(days / 365).append("年");
            long remain = days % 365;
            if (remain != 0) {
                timeSpeak.append(remain).append("天");
            }
        } else if (days == 365) {
            timeSpeak.append("1年");
        } else {
            // Under a day, text comes from the slot's delta: hours plus any leftover minutes, else
            // whole minutes, else seconds. For example, totalHour 5 and minute 30 give 5小时30分钟. A
            // delta of 24 hours or more with days ≤ 1 falls through to the day count.
            if (days <= 1 && durationSlot.getDelta().totalHour < 24) {
                if (durationSlot.getDelta().totalHour >= 1) {
                    timeSpeak.append(durationSlot.getDelta().totalHour).append("小时");
                    if (durationSlot.getDelta().minute != 0) {
                        timeSpeak.append(durationSlot.getDelta().minute).append("分钟");
                    }
                } else if (durationSlot.getDelta().totalMinute >= 1){
                    timeSpeak.append(durationSlot.getDelta().totalMinute).append("分钟");
                } else {
                    timeSpeak.append(durationSlot.getDelta().totalSecond).append("秒");
                }
            } else {
                timeSpeak.append(days).append("天");
            }
        }
        return timeSpeak.toString();
    }

    /**
     * 判断 start date 和 end date 是否存在具体时间
     * 例如 06-07 7点 和 06-08 的日期差
     * @param originDate
     * @param endDate
     * @param definiteTime
     * @return
     */
    public static DateTime getStartTime(DateTime originDate, DateTime endDate, boolean definiteTime) {
        // Returns originDate or originDate shifted back (24h if definite, 12h if not), whichever
        // is nearer endDate; a tie keeps originDate. For example, with origin at 20:00 and endDate
        // at 09:00 the same day, non-definite: 08:00 is 1h away against 11h, so 08:00 is returned.
        // It never shifts forward.
        if (definiteTime) {
            return Math.abs(originDate.getMillis() - endDate.getMillis()) > Math.abs(endDate.getMillis() - originDate.minusHours(24).getMillis()) ? originDate.minusHours(24) : originDate;
        } else {
            return Math.abs(originDate.getMillis() - endDate.getMillis()) > Math.abs(endDate.getMillis() - originDate.minusHours(12).getMillis()) ? originDate.minusHours(12) : originDate;
        }
    }

    /**
     * Appends each value with its Chinese unit, in TIME_UNITS order rather than the map's order.
     * For example, {month=2, day=5} gives 2个月5天. Keys not in TIME_UNITS are ignored. The builder
     * is returned so callers can append more.
     */
    public static StringBuilder getTimeUnitSpeak(Map<String, Long> unitValueMap) {
        StringBuilder timeSpeak = new StringBuilder();

        TIME_UNITS.forEach(u -> {
            if (unitValueMap.containsKey(u)) {
                timeSpeak.append(unitValueMap.get(u));
                switch (u) {
                    case "hour":
                        timeSpeak.append("小时");
                        break;
                    case "day":
                        timeSpeak.append("天");
                        break;
                    case "minute":
                        timeSpeak.append("分钟");
                        break;
                    case "second":
                        timeSpeak.append("秒");
                        break;
                    case "month":
                        timeSpeak.append("个月");
                        break;
                    case "year":
                        timeSpeak.append("年");
                        break;
                    case "week":
                        timeSpeak.append("周");
                        break;
                }
            }
        });
        return timeSpeak;
    }

    /**
     * Builds unit values for the requested units in TIME_UNITS order. A later unit overwrites an
     * earlier put for the same key: with both month and day requested, month stores the remainder
     * days, then day replaces it with the full count.
     */
    public static Map<String, Long> getUnitValueMap(DurationSlot durationSlot, Set<String> units, long days, String logid) {
        Map<String, Long> unitValueMap = new HashMap<>();
        TIME_UNITS.forEach(u -> {
            if (units.contains(u)) {
                switch (u) {
                    case "hour":
                        // Over an hour: hour comes from totalHour and minute from the leftover
                        // minutes. For example, 135 minutes leaves minute 15. Exactly 60 gives
                        // only hour; under 60 gives only minutes.
                        if (durationSlot.getDelta().totalMinute > 60) {
                            unitValueMap.put("hour", durationSlot.getDelta().totalHour);
                            if (durationSlot.getDelta().totalMinute % 60 != 0) {
                                unitValueMap.put("minute", durationSlot.getDelta().totalMinute % 60);
                            }
                        } else if (durationSlot.getDelta().totalMinute == 60) {
                            unitValueMap.put("hour", durationSlot.getDelta().totalHour);
                        } else {
                            unitValueMap.put("minute", durationSlot.getDelta().totalMinute);
                        }
                        break;
                    case "day":
                        unitValueMap.put("day", days);
                        break;
                    case "minute":
                        if (durationSlot.getDelta().totalMinute >= 1) {
                            unitValueMap.put("minute", durationSlot.getDelta().totalMinute);
                        } else {
                            unitValueMap.put("second", durationSlot.getDelta().totalSecond);
                        }
                        break;
                    case "second":
                        unitValueMap.put("second", durationSlot.getDelta().totalSecond);
                        break;
                    case "month":
                        // Months are fixed at 30 days. For example, 75 days gives month 2 and day
                        // 15; 30 days gives month 1; fewer than 30 days gives only day.
                        if (days > 30) {
                            // 默认一个月30天
                            unitValueMap.put("month", days / 30);
                            long remain = days % 30;
                            if (remain != 0) {
                                unitValueMap.put("day", remain);
                            }
                        } else if (days == 30) {
                            unitValueMap.put("month", 1L);
                        } else {
                            unitValueMap.put("day", days);
                        }
                        break;
                    case "year":
                        // Years are fixed at 365 days, split the same way as months, with the
                        // remainder in day.
                        if (days > 365) {
                            unitValueMap.put("year", days / 365);
                            long remain = days % 365;
                            if (remain != 0) {
                                unitValueMap.put("day", remain);
                            }
                        } else if (days == 365) {
                            unitValueMap.put("year", 1L);
                        } else {
                            unitValueMap.put("day", days);
                        }
                        break;
                    case "week":
                        // Whole weeks only; the leftover days are dropped.
                        unitValueMap.put("week", days / 7);
                        break;
                }
            }
        });
        LOGGER.info("{}, unitValueMap: {}", logid, unitValueMap);
        return unitValueMap;
    }

    /**
     * A time counts as definite when the JSON schema contains POD or the hour is over 12. For
     * example, hour 15 gives true, while hour 9 without POD gives false. Null or bad JSON leaves
     * the schema empty, so only the hour decides.
     */
    private static boolean isDefiniteTime(String json, int hour) {
        String schema;
        try {
            JSONObject jsonObject = new JSONObject(json);
            schema = jsonObject.getString("schema");
        } catch (Exception ex) {
            //json失败
            LOGGER.error("start_time end_time 解析失败", ex);
            schema = "";
        }
        return schema.contains("POD") || hour > 12;
    }

    /**
     * Writes one timestamp into timeIntention, checked in this order of precedence: event date
     * (its start when the stag value is start, else its end), then target festival, then base
     * festival, then two-time. Only the last fallback writes the start timestamp, and it uses the
     * slot's end for it.
     */
    public static void rewriteTimeTS(TimeIntention timeIntention, DurationSlot durationSlot) {
        if (durationSlot.getEventDate() != null) {
            if (StringUtils.equals(durationSlot.getEventDate().getStagValue(),"start")) {
                timeIntention.setEndTimeTs(durationSlot.getEventDate().getStartDate().getMillis());
            } else {
                timeIntention.setEndTimeTs(durationSlot.getEventDate().getEndDate().getMillis());
            }
        } else if (durationSlot.isTargetDTIsFestival()) {
            timeIntention.setEndTimeTs(durationSlot.getEnd().getMillis());
        } else if (durationSlot.isBaseDTIsFestival()) {
            timeIntention.setEndTimeTs(durationSlot.getStart().getMillis());
        } else if (durationSlot.isTwoTime()) {
            timeIntention.setEndTimeTs(durationSlot.getEnd().getMillis());
        } else {
            timeIntention.setStartTimeTs(durationSlot.getEnd().getMillis());
        }
    }

    /**
     * Prefixes tk with a period word by hour: 0-5 凌晨, 6-8 早上, 9-11 上午, 12 中午, 13-17 下午, 18-19 傍晚,
     * 20-23 晚上. For example, hour 19 yields 傍晚 followed by tk.
     */
    public static String rewriteTimeToken(String tk, DateTime time) {
        int hour = time.getHourOfDay();
        StringBuilder tms = new StringBuilder();
        if (hour < 6) {
            tms.append("凌晨");
        } else if (hour < 9) {
            tms.append("早上");
        } else if (hour < 12) {
            tms.append("上午");
        } else if (hour < 13) {
            tms.append("中午");
        } else if (hour < 18) {
            tms.append("下午");
        } else if (hour < 20) {
            tms.append("傍晚");
        } else if (hour <24) {
            tms.append("晚上");
        }
        return tms.append(tk).toString();
    }
}
