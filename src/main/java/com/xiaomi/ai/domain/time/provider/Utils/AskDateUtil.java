/*
 * Answers which date a day is, and states a duration, for the local zone or a named location. Both
 * methods resolve a location time through TimeZoneUtil and build the sentence from the start token
 * and the date parts. They pass the sentence and the display time to GenerateInstruction.
 * askDateResponse also rewrites the intention's start timestamp, so the instruction carries the
 * adjusted moment.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.nlp.factoid.utils.Lunar;
import com.xiaomi.ai.nlp.factoid.utils.LunarUtil;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AskDateUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(AskDateUtil.class);

    public static EdgeResponse askDateResponse(EdgeRequestEnv env, TimeIntention intention) {
        TimeParam param = new TimeParam();
        StringBuilder speak = new StringBuilder();

        DateTime now = new DateTime();
        // A zero timestamp means today. The date is kept but the time of day is replaced with the
        // current one, so the zone conversion below lands on the location's matching day rather
        // than on midnight of the parsed date.
        DateTime startDT = (intention.getStartTimeTs() == 0 ? new DateTime() : new DateTime(intention.getStartTimeTs())).withTime(now.toLocalTime());

        // Stored back before the conversion reads it; the instruction later uses the same value.
        intention.setStartTimeTs(startDT.getMillis());

        DateTime locationTime = TimeZoneUtil.getLocationTime(env.getRequestId(), intention.getLocation(), intention.getStartTimeTs());
        // Only the world-date intent opens the answer with the timezone token.
        if (StringUtils.equals(intention.getIntentName(), "SearchAction<object@Calendar[worldDate]>")) {
            speak.append(intention.getTimezoneToken());
        }

        speak.append(StringUtils.isNotBlank(intention.getStartTimeToken()) ? intention.getStartTimeToken() : "今天").append("是");
        // The month and day are spoken only when the token description carries neither a month nor
        // a day above zero.
        if (intention.getStTokenDesc().getMonth() <= 0 && intention.getStTokenDesc().getDay() <= 0) {
            speak.append(locationTime.toString(TimeUtil.monthDayFormat)).append("，");
        }
        speak.append(TimeUtil.getDayOfWeek(locationTime));
        // The lunar date comes from the location's calendar fields, not the local ones; a null
        // result leaves the lunar part out.
        Lunar lunar = LunarUtil.solar2Lunar(locationTime.getYear(), locationTime.getMonthOfYear(), locationTime.getDayOfMonth());
        if (lunar != null) {
            // Expands the compact numerals for twenty and thirty into their two-character forms.
            String lunarType = lunar.toString(Lunar.LunarType.nonNumYear).replace("廿", "二十").replace("卅", "三十");
            speak.append("，农历").append(lunarType);
        }

        param.setDisplayTime(locationTime);
        param.setSpeak(speak.toString());

        return GenerateInstruction.getInstruction(env.getRequestId(), intention, param);
    }

    public static EdgeResponse askDurationResponse(EdgeRequestEnv env, TimeIntention intention) {
        TimeParam param = new TimeParam();
        StringBuilder speak = new StringBuilder();

        // Unlike askDateResponse, the stored start timestamp is used as it is, and here it only
        // sets the display time.
        DateTime locationTime = TimeZoneUtil.getLocationTime(env.getRequestId(), intention.getLocation(), intention.getStartTimeTs());
        if (StringUtils.equals(intention.getIntentName(), "SearchAction<object@Calendar[worldDate]>")) {
            speak.append(intention.getTimezoneToken());
        }

        // The date phrase comes from the raw duration value, not from locationTime.
        speak.append(StringUtils.isNotBlank(intention.getStartTimeToken()) ? intention.getStartTimeToken() : "今天").append("是")
                .append(TimeUtil.getDurationDateString(intention.getStartTime()));

        param.setDisplayTime(locationTime);
        param.setSpeak(speak.toString());
        param.setNotNeedCard(true);

        return GenerateInstruction.getInstruction(env.getRequestId(), intention, param);
    }


}
