/*
 * Speaks the current or requested clock time, locally or at a named place. The location time is
 * resolved first. When no start time was parsed, that moment becomes the intention's start, with
 * the word for now as its token. For world-time intents the place name is then added, and how much
 * of the date is shown depends on how far the location time is from the present. The intention and
 * its Location are changed in place before the instruction is built.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.Location;
import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.edge.common.util.EdgeStringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class AskTimeUtil {

    /**
     * Country values that the spoken place name replaces with the country name "中国".
     */
    private static final Set<String> CITY = new HashSet<>(Arrays.asList("香港", "澳门", "台北", "台湾"));

    public static EdgeResponse askTimeResponse(EdgeRequestEnv env, TimeIntention intention) {

        TimeParam param = new TimeParam();

        Location loc = intention.getLocation();
        DateTime locationTime = TimeZoneUtil.getLocationTime(env.getRequestId(), loc, intention.getStartTimeTs());
        // With no parsed start time, the start becomes the resolved location moment.
        if (EdgeStringUtils.isEmpty(intention.getStartTime())) {
            intention.setStartTimeTs(locationTime.getMillis());
            intention.setStartTimeToken("现在");
        }

        StringBuilder speak = new StringBuilder();

        speak.append(intention.getStartTimeToken());
        if ((StringUtils.equals(intention.getIntentName(), "SearchAction<object@Calendar[worldTime]>")) ||
                StringUtils.equals(intention.getIntentName(), "ConfirmAction<object@Calendar[worldTime]>")) {
            if (!StringUtils.isEmpty(intention.getTimezoneToken())) {
                // This changes the Location held by the intention, so the instruction below also
                // sees the rewritten country.
                if (CITY.contains(loc.getCountry())) {
                    loc.setCountry("中国");
                }
                // If country and city are equal the name would be spoken twice, so the country is
                // blanked.
                if (StringUtils.equals(loc.getCountry(), loc.getCity())) {
                    loc.setCountry("");
                }
                speak.append(loc.getCountry()).append(loc.getCity());
            }
        }
        speak.append("的时间是");

        DateTime now = new DateTime();
        // With a timezone token the date is always spoken: month and day within the current year,
        // the full date otherwise, followed by the time.
        if (!StringUtils.isEmpty(intention.getTimezoneToken())) {
            if (now.getYear() == locationTime.getYear()) {
                speak.append(locationTime.toString(TimeUtil.monthDayFormat));
            } else {
                speak.append(locationTime.toString(TimeUtil.yearMonthDayFormat));
            }
            speak.append(TimeUtil.formatTimeStr(locationTime));
        } else {

            // Without a timezone token, a same-day time is spoken alone. A different day in the
            // same year adds month and day, and another year adds the full date.
            if (TimeUtil.daysBetween(now, locationTime) == 0) {
                speak.append(TimeUtil.formatTimeStr(locationTime));

            } else if (now.getYear() == locationTime.getYear()) {
                speak.append(locationTime.toString(TimeUtil.monthDayFormat));
                speak.append(TimeUtil.formatTimeStr(locationTime));

            } else {
                speak.append(locationTime.toString(TimeUtil.yearMonthDayFormat));
                speak.append(TimeUtil.formatTimeStr(locationTime));
            }
        }

        param.setDisplayTime(locationTime);
        param.setSpeak(speak.toString());

        return GenerateInstruction.getInstruction(env.getRequestId(), intention, param);
    }
}
