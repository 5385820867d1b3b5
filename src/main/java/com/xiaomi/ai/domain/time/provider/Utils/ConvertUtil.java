/*
 * Turns a parsed duration into a spoken count of seconds, minutes, hours, days, weeks, months or
 * years, such as "<token>有3天". convertHandle reads the intent's JSON start time, takes the first
 * requested unit, and gets the count from durationConvert. It then hands the sentence to
 * GenerateInstruction.getInstruction to build the response. The two static maps are filled once at
 * class load and only read afterwards.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeAnswerResult;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConvertUtil {

    /**
     * Milliseconds per unit. A month is a flat 30 days and a year 365 days, but durationConvert
     * counts months by calendar instead of using the month entry.
     */
    private static final Map<String, Long> units = new HashMap<>();
    /**
     * Chinese unit word appended after the count. convertHandle falls back to "天" when the unit
     * has no entry.
     */
    private static final Map<String, String> unitStrMap = new HashMap<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConvertUtil.class);

    static {
        // 1s = 1000；1m = 60000；1h = 3600000；1d = 86400000;1w = 604800000;1 month = 2592000000;1 year = 31536000000.
        units.put("second", 1000L);
        units.put("minute", 1000L * 60);
        units.put("hour", 1000L * 60 * 60);
        units.put("day", 1000L * 60 * 60 * 24);
        units.put("week", 1000L * 60 * 60 * 24 * 7);
        units.put("month", 1000L * 60 * 60 * 24 * 30);
        units.put("year", 1000L * 60 * 60 * 24 * 365);

        unitStrMap.put("second", "秒");
        unitStrMap.put("minute", "分钟");
        unitStrMap.put("hour", "小时");
        unitStrMap.put("day", "天");
        unitStrMap.put("week", "星期");
        unitStrMap.put("month", "月");
        unitStrMap.put("year", "年");
    }

    public static EdgeResponse convertHandle(EdgeRequestEnv request, TimeIntention intent) {
        EdgeAnswerResult answerResult = new EdgeAnswerResult();
        TimeParam timeParam = new TimeParam();
        StringBuilder speak = new StringBuilder();

        String startTime = intent.getStartTime();
        String startTimeToken = intent.getStartTimeToken();
        String unit = null;
        List<String> intentUnits = intent.getUnits();
        // Only the first unit is used. An empty list leaves unit null, so durationConvert returns
        // 0 and the fallback sentence is spoken.
        if (!intentUnits.isEmpty()) {
            unit = intentUnits.get(0);
        }

        // A blank start time skips all work, so the response carries an empty speak string.
        if (StringUtils.isNotBlank(startTime)) {
            //startTime => "{'end_ts': '1581878400000', 'type': 'duration', 'tense': 'future', 'start_ts': '1580918400000'}"
            JSONObject timeObject;
            try {
                timeObject = new JSONObject(startTime);
                // Only a "duration" object has both start_ts and end_ts. Any other type gets the
                // fallback sentence. A missing key or a non-numeric value throws and lands in the
                // catch.
                if ("duration".equals(timeObject.getString("type"))) {
                    long start = Long.parseLong(timeObject.getString("start_ts"));
                    long end = Long.parseLong(timeObject.getString("end_ts"));

                    ConvertedTokenAndTs startResult = TimeUtil.covertTokenAndTs(request.getRequestId(), startTimeToken, start,
                            intent.getStTokenDesc());
                    //注意：此处需要将结束时间减1,保证例如 7月1号-8月1号  这一个月,跨过月份则为1个月
                    ConvertedTokenAndTs endResult = TimeUtil.covertTokenAndTs(request.getRequestId(), startTimeToken,
                            end - 1, intent.getStTokenDesc());
                    LOGGER.info("{} startResult: {}, endResult: {}", "test_requestId", startResult, endResult);

                    // The unadjusted end is passed here, because durationConvert adds its own
                    // inclusive-second offset.
                    long result = durationConvert(request.getRequestId(), start, end, unit);
                    // A zero result covers both an unknown unit and a span shorter than one unit,
                    // and both give the fallback sentence.
                    if (result != 0) {
                        speak.append(startResult.getToken()).append("有")
                                .append(result).append(unitStrMap.getOrDefault(unit, "天"));
                    } else {
                        speak.append("小爱不知道怎么回答");
                    }
                } else {
                    speak.append("小爱不知道怎么回答");
                }
            } catch (Exception e) {
                LOGGER.error("{} ConvertUtil error", request.getRequestId(), e);
            }

        }
        timeParam.setSpeak(speak.toString());

        return GenerateInstruction.getInstruction(request.getRequestId(), intent, timeParam);
    }


    /**
     * The extra 1000 ms counts the end second as inclusive, and integer division truncates; months
     * are counted as whole calendar months.
     * Example: start 0 and end 86,399,000 give 86,400,000 / 86,400,000 = 1 day. Returns 0 for a
     * null or unknown unit.
     */
    public static long durationConvert(String requestId, long startTime, long endTime, String unit) {
        if (unit != null && units.get(unit) != null) {
            if ("month".equals(unit)) {
                // Example: start on July 1 00:00 and end on July 31 23:59:59. The extra 1000 ms
                // moves the end to August 1 00:00, so the result is 1 month. Both instants are
                // read in the JVM default zone.
                return ChronoUnit.MONTHS.between(Instant.ofEpochMilli(startTime).atZone(ZoneId.systemDefault()),
                        Instant.ofEpochMilli(endTime + 1000).atZone(ZoneId.systemDefault()));
            }
            // Example: start 0 and end 604,799,000 give 604,800,000 / 604,800,000 = 1 week. One
            // millisecond less would still truncate to 0 weeks.
            return (endTime - startTime + 1000) / units.get(unit);
        } else {
            LOGGER.error("{} {} {} {}", requestId, unit, startTime, endTime);
            return 0;
        }

    }
}
