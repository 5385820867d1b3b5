/*
 * Answers whether a day falls on a given weekday. When either side is a duration, the other side's
 * weekday is tested against the weekdays covered by start_ts and end_ts from the duration's JSON.
 * Otherwise the weekdays of the two timestamps are compared. For the abroad intent the place name
 * opens the sentence, and a date start is moved into the location's zone. The result picks the yes
 * or no sentence passed to GenerateInstruction.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckWeekUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(CheckWeekUtil.class);

    public static EdgeResponse checkWeekResponse(EdgeRequestEnv env, TimeIntention intention) {

        TimeParam param = new TimeParam();
        StringBuilder speak = new StringBuilder();


        boolean isSameDay = false;
        DateTime start = new DateTime(intention.getStartTimeTs());
        DateTime end = new DateTime(intention.getEndTimeTs());

        // The place name is appended before the start token, so it opens the sentence.
        if (StringUtils.equals(intention.getIntentName(), "ConfirmAction<object@Calendar[abroadWeekDay]>")) {
            speak.append(intention.getLocation().getCountry());
            speak.append(intention.getLocation().getCity());
            if (StringUtils.equals(intention.getStartTimeType(), "date")) {
                DateTime now = new DateTime();
                // Keeps the date but takes the current time of day, so the zone conversion lands
                // on the location's matching day.
                start = start.withTime(now.toLocalTime());
                start = TimeZoneUtil.getLocationTime(env.getRequestId(), intention.getLocation(), start.getMillis());
            }
        }

        LOGGER.info("requestId: {}, start: {}, startTs: {}, end: {}, endTs: {}", env.getRequestId(), start, intention.getStartTimeTs(), end, intention.getEndTimeTs());

        if (StringUtils.equals(intention.getEndTimeType(), "duration") || StringUtils.equals(intention.getStartTimeType(), "duration")) {
            int start_day = 0, end_day_1 = 0, end_day_2 = 0;
            // If both sides are durations, only the end's duration is checked, against the start's
            // weekday.
            if (StringUtils.equals(intention.getEndTimeType(), "duration")) {
                long start_ts = 0, end_ts = 0;
                start_day = start.getDayOfWeek();
                // With a blank or unparsable duration, any bound not read stays 0, the epoch, and
                // its weekday then bounds the range.
                if (!StringUtils.isBlank(intention.getEndTime())) {
                    try {
                        start_ts = new JSONObject(intention.getEndTime()).getLong("start_ts");
                        // Taking 1 ms off end_ts means a range ending exactly at midnight does not
                        // count the following day.
                        end_ts = new JSONObject(intention.getEndTime()).getLong("end_ts") - 1;
                    } catch (JSONException e) {
                        LOGGER.error("{} Fail to get start_norm_token:", env.getRequestId(), e);
                    }
                }

                end_day_1 = new DateTime(start_ts).getDayOfWeek();
                end_day_2 = new DateTime(end_ts).getDayOfWeek();
                // Joda weekdays run from 1 (Monday) to 7 (Sunday). A range that wraps past Sunday,
                // such as 6 to 1, matches the days from 6 through 1.
                if (isDayInRange(start_day, start_ts, end_ts, end_day_1, end_day_2)) {
                    isSameDay = true;
                }

                LOGGER.info("{} start_day: {} end_day_1: {} end_day_2: {} is_week_day: {}", env.getRequestId(), start_day, end_day_1, end_day_2, isSameDay);
            } else {
                long start_ts = 0, end_ts = 0;
                start_day = end.getDayOfWeek();
                if (!StringUtils.isBlank(intention.getStartTime())) {
                    try {
                        start_ts = new JSONObject(intention.getStartTime()).getLong("start_ts");
                        end_ts = new JSONObject(intention.getStartTime()).getLong("end_ts") - 1;
                    } catch (JSONException e) {
                        LOGGER.error("{} Fail to get start_norm_token:", env.getRequestId(), e);
                    }
                }
                end_day_1 = new DateTime(start_ts).getDayOfWeek();
                end_day_2 = new DateTime(end_ts).getDayOfWeek();
                if (isDayInRange(start_day, start_ts, end_ts, end_day_1, end_day_2)) {
                    isSameDay = true;
                }

                LOGGER.info("{} end_day: {} start_day_1: {} start_day_2: {} is_week_day: {}", env.getRequestId(), start_day, end_day_1, end_day_2, isSameDay);
            }
        } else {
            // Neither side is a duration, so the weekdays of the two moments are compared
            // directly.
            if (start.getDayOfWeek() == end.getDayOfWeek()) {
                isSameDay = true;
            }
        }

        if (isSameDay) {
            speak.append(intention.getStartTimeToken()).append("是").append(intention.getEndTimeToken());
        } else {
            speak.append(intention.getStartTimeToken()).append("不是").append(intention.getEndTimeToken());
        }
        param.setSpeak(speak.toString());

        return GenerateInstruction.getInstruction(env.getRequestId(), intention, param);

    }

    /**
     * Tests whether day lies between firstDay and lastDay, the weekdays of startTs and endTs.
     */
    private static boolean isDayInRange(int day, long startTs, long endTs, int firstDay, int lastDay) {
        // Six or more calendar days apart covers all seven weekdays, so any day matches.
        if (Days.daysBetween(new DateTime(startTs).toLocalDate(), new DateTime(endTs).toLocalDate()).getDays() >= 6) {
            return true;
        }
        if (firstDay <= lastDay) {
            return day >= firstDay && day <= lastDay;
        }
        // In a wrapped range, firstDay 5 and lastDay 1 cover 5, 6, 7 and 1, so 7 matches and 3
        // does not.
        return day >= firstDay || day <= lastDay;
    }
}
