/*
 * Answers whether one day is a given date. checkDate normalizes the start token and timestamp
 * through TimeUtil and writes them, along with a converted end timestamp, back to the intention.
 * It then asks confirmDate, which aligns partly given dates by borrowing the month from the other
 * side through extractDate and compares calendar days. The yes or no sentence joins the optional
 * timezone token, the start phrase and the end token.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckDateUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CheckDateUtil.class);

    public static EdgeResponse checkDate(EdgeRequestEnv env, TimeIntention timeIntention) {

        DateTime now = new DateTime();
        TimeParam param = new TimeParam();
        StringBuilder speak = new StringBuilder();

        // A zero start means now.
        long ts = timeIntention.getStartTimeTs() == 0 ? now.getMillis() : timeIntention.getStartTimeTs();

        ConvertedTokenAndTs convertedTokenAndTs = TimeUtil.covertTokenAndTs(env.getRequestId(), timeIntention.getStartTimeToken(), ts, timeIntention.getStTokenDesc());
        DateTime startDateTime = new DateTime(convertedTokenAndTs.getTs());
        String displayStart;
        // A blank converted token is spoken as today, but the blank token itself is what gets
        // written back to the intention.
        if (StringUtils.isBlank(convertedTokenAndTs.getToken())) {
            displayStart = "今天";
        } else {
            displayStart = convertedTokenAndTs.getToken();
        }

        timeIntention.setStartTimeToken(convertedTokenAndTs.getToken());
        timeIntention.setStartTimeTs(convertedTokenAndTs.getTs());

        // The end is converted only when an end timestamp exists, and the conversion reuses the
        // start token and the start token description.
        if (timeIntention.getEndTimeTs() != 0) {

            ConvertedTokenAndTs endConvertedTokenAndTs = TimeUtil.covertTokenAndTs(env.getRequestId(), timeIntention.getStartTimeToken(), timeIntention.getEndTimeTs(), timeIntention.getStTokenDesc());
            timeIntention.setEndTimeTs(endConvertedTokenAndTs.getTs());
        }

        // Gets startDateTime from the converted start and reads the end from the intention, so the
        // end conversion above must run first.
        boolean is_right = confirmDate(env, timeIntention, startDateTime);

        if (StringUtils.isNotBlank(timeIntention.getTimezoneToken())) {
            speak.append(timeIntention.getTimezoneToken());
        }

        if (is_right) {
            speak.append(displayStart).append("是")
                    .append(timeIntention.getEndTimeToken());
        } else {
            speak.append(displayStart).append("不是").append(timeIntention.getEndTimeToken());
        }

        param.setDisplayTime(new DateTime(timeIntention.getStartTimeTs()));
        param.setSpeak(speak.toString());

        return GenerateInstruction.getInstruction(env.getRequestId(), timeIntention, param);
    }

    /**
     * For the world-date intent, the start is first moved into the location's zone, keeping its
     * date but taking the current time of day.
     */
    private static boolean confirmDate(EdgeRequestEnv env, TimeIntention timeIntention, DateTime startDateTime) {
        DateTime endDateTime = new DateTime(timeIntention.getEndTimeTs());
        if (StringUtils.equals(timeIntention.getIntentName(), "ConfirmAction<object@Calendar[worldDate]>")) {
            DateTime now = new DateTime();
            startDateTime = startDateTime.withTime(now.toLocalTime());
            startDateTime = TimeZoneUtil.getLocationTime(env.getRequestId(), timeIntention.getLocation(), startDateTime.getMillis());

            LOGGER.info("requestId: {}, start: {}, end: {}", env.getRequestId(), startDateTime, endDateTime);
        }
        DateTime startDateTmp = startDateTime,
                endXxxDateTmp = endDateTime;

        TokenDesc startDateTokenDesc = timeIntention.getStTokenDesc();
        TokenDesc endDateTokenDesc = timeIntention.getEtTokenDesc();

        // A start that names a day but no month takes the end's month. For example, day 5 with a
        // timestamp in month 3, checked against an end in month 7, is compared as day 5 of month
        // 7.
        if (startDateTokenDesc != null && startDateTokenDesc.getMonth() == 0 && startDateTokenDesc.getDay() > 0) {
            startDateTmp = extractDate(env.getRequestId(), startDateTime, endDateTime, endDateTokenDesc);
        }

        // The same applies the other way round, for an end that names only a day.
        if (endDateTokenDesc != null && endDateTokenDesc.getMonth() == 0 && endDateTokenDesc.getDay() > 0) {
            endXxxDateTmp = extractDate(env.getRequestId(), endDateTime, startDateTime, startDateTokenDesc);
        }

        int days = Days.daysBetween(startDateTmp.toLocalDate(), endXxxDateTmp.toLocalDate()).getDays();

        // a whole number of years apart also counts as the same date
        return (days == 0 || (startDateTmp.getMonthOfYear() == endXxxDateTmp.getMonthOfYear()
                && startDateTmp.getDayOfMonth() == endXxxDateTmp.getDayOfMonth()));
    }

    public static DateTime extractDate(String requestId, DateTime mainTime, DateTime assistantTIme, TokenDesc mainTokenDesc) {

        // Works on a copy, so mainTime itself is not changed.
        DateTime dt = new DateTime(mainTime);
        if (mainTokenDesc != null) {
            // The month is replaced only when the passed description has neither a month nor a
            // day, or has both; a description with only a day or only a month leaves the date as
            // it is.
            if ((mainTokenDesc.getMonth() == 0 && mainTokenDesc.getDay() == 0) || (mainTokenDesc.getMonth() > 0 && mainTokenDesc.getDay() > 0)) {
                int month = assistantTIme.getMonthOfYear();
                // Joda's month set keeps the day when it fits the new month and clamps it
                // otherwise, so day 31 moved into a 30-day month becomes day 30.
                long chinaOffset = dt.getChronology().monthOfYear().set(dt.getMillis(), month);
                dt = dt.withMillis(chinaOffset);
            }
        }

        LOGGER.info("{}, dt:{}, start:{}, end:{}", requestId, dt, mainTime, assistantTIme);
        return dt;
    }
}
