/*
 * Answers which weekday a day falls on. A missing start timestamp becomes now, and the start
 * token, or the word for today, opens the sentence. For the abroad intent the moment is first
 * moved into the location's zone. The weekday of the final moment is spoken, and that moment is
 * also set as the display time.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeAnswerResult;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class AskWeekUtil {

    public static EdgeResponse askWeekResponse(EdgeRequestEnv env, TimeIntention intention) {
        EdgeAnswerResult result = new EdgeAnswerResult();
        TimeParam param = new TimeParam();
        StringBuilder speak = new StringBuilder();

        // Zero or negative counts as not given, so the question is taken to be about today.
        if (intention.getStartTimeTs() <= 0) {
            intention.setStartTimeTs(new DateTime().getMillis());
        }
        if (StringUtils.isBlank(intention.getStartTimeToken())) {
            speak.append("今天");
        } else {
            speak.append(intention.getStartTimeToken());
        }
        speak.append("是");

        DateTime date = new DateTime(intention.getStartTimeTs());
        // Only the abroad intent converts to location time, as the current moment on that day (as
        // AskDateUtil does). The converted timestamp is stored back so the instruction matches the
        // spoken weekday.
        if (StringUtils.equals(intention.getIntentName(), "SearchAction<object@Calendar[abroadWeekDay]>")) {
            date = TimeZoneUtil.getLocationTime(env.getRequestId(), intention.getLocation(),
                    date.withTime(new DateTime().toLocalTime()).getMillis());
            intention.setStartTimeTs(date.getMillis());
        }

        param.setDisplayTime(date);

        // The weekday is read from the possibly converted date, so an abroad answer follows the
        // location's calendar day.
        speak.append(TimeUtil.getDayOfWeek(date));
        param.setSpeak(speak.toString());

        return GenerateInstruction.getInstruction(env.getRequestId(), intention, param);

    }


}
