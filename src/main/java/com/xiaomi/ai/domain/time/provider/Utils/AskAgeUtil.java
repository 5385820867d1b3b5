/*
 * Builds the spoken answer to how old someone born at a given time is now. The birth moment comes
 * from the intention's start time, read either as a duration range or as a stored timestamp. The
 * precision of the start token then chooses between a plain difference of years and a count of
 * whole years from elapsed milliseconds. The age selects one of three sentences, which goes into a
 * TimeParam handed to GenerateInstruction.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AskAgeUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(AskAgeUtil.class);

    public static EdgeResponse askAgeResponse(EdgeRequestEnv env, TimeIntention timeIntention) {
        TimeParam param = new TimeParam();
        StringBuilder speak = new StringBuilder();

        // Stays 0 when the start token is blank, so that case falls through to the under-one-year
        // sentence.
        int age = 0;
        DateTime now = new DateTime();
        if (StringUtils.isNotBlank(timeIntention.getStartTimeToken())) {
            long ts;
            if (StringUtils.equals(timeIntention.getStartTimeType(), "duration")) {
                // A duration start is held as a range, and its left end is used as the birth
                // moment.
                ts = TimeUtil.getDurationTs(timeIntention.getStartTime()).getLeft();
            } else {
                ts = timeIntention.getStartTimeTs();
            }
            PreciseDate preciseDate = TimeUtil.extractPreciseDate(timeIntention.getStartTimeToken(), ts, timeIntention.getStTokenDesc());
            // only a year was given: age is the difference of years
            if (preciseDate.year > 0 && preciseDate.monthOfYear == 0 && preciseDate.dayOfMonth == 0) {
                age = now.getYear() - preciseDate.year;
            } else {
                // Elapsed milliseconds are divided by the year length and truncated, so eleven
                // months gives 0, and a future birth gives -1, which selects the not-yet-born
                // sentence.
                age = now.getMillis() - ts > 0 ? (int) ((now.getMillis() - ts) / TimeUtil.millisOfYear) : -1;
            }
        }
        if (age > 0) {
            speak.append(timeIntention.getStartTimeToken()).append("出生的人现在").append(age).append("岁。");
        } else if (age == 0) {
            speak.append(timeIntention.getStartTimeToken()).append("出生的人还不到一岁呢。");
        } else {
            speak.append(timeIntention.getStartTimeToken()).append("的宝宝还没有出生呢。");
        }
        param.setSpeak(speak.toString());

        return GenerateInstruction.getInstruction("test", timeIntention, param);
    }
}
