/*
 * Answers "what day is this" in lunar or solar terms. ConversionResponse picks a timestamp from
 * the intent's end time, else its start time, else the current time. It shifts that timestamp to
 * the request location with TimeZoneUtil and converts the date with LunarUtil, then builds a
 * sentence such as "<token>是<月日>，<星期>，农历<…>". The sentence and a display time go to
 * GenerateInstruction.getInstruction. The solar branch also sets the intent's solar_lunar_trans
 * flag, which the display cards pass on.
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

public class SolarLunarConversionUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(AskAgeUtil.class);

    public SolarLunarConversionUtil() {
    }

    public static EdgeResponse ConversionResponse(EdgeRequestEnv request, TimeIntention intent) {
        TimeParam timeParam = new TimeParam();
        StringBuilder speak = new StringBuilder();
        String startTimeToken = null;
        long startTimeTs = System.currentTimeMillis();
        DateTime dateTime = new DateTime();
        TokenDesc tokenDesc = new TokenDesc("","-1","-1","-1","-1",false);
        // An end time wins whenever it is present. The start time is used only when there is no
        // end time. With neither, the timestamp stays at the current time.
        if(!StringUtils.isBlank(intent.getStartTime())&& StringUtils.isBlank(intent.getEndTime())) {
            startTimeToken = intent.getStartTimeToken();
            tokenDesc = intent.getStTokenDesc();
            startTimeTs = intent.getStartTimeTs();
            // A "date" value keeps its day but takes the current time of day. Example: midnight of
            // that day with the clock now at 14:30 becomes 14:30 on that day.
            if(StringUtils.equals(intent.getStartTimeType(), "date")) {
                DateTime startDateTime = new DateTime(intent.getStartTimeTs());
                startDateTime =  startDateTime.withTime(dateTime.toLocalTime());
                startTimeTs = startDateTime.getMillis();
            }
        } else if(!StringUtils.isBlank(intent.getEndTime())) {
            startTimeToken = intent.getEndTimeToken();
            tokenDesc = intent.getEtTokenDesc();
            startTimeTs = intent.getEndTimeTs();
            if(StringUtils.equals(intent.getEndTimeType(), "date")) {
                DateTime endDateTime = new DateTime(intent.getEndTimeTs());
                endDateTime =  endDateTime.withTime(dateTime.toLocalTime());
                startTimeTs = endDateTime.getMillis();
            }

        }
        // A missing token is replaced by "今天", so the sentence still has a subject when the
        // current time is used.
        if(StringUtils.isBlank(startTimeToken)) {
            startTimeToken = "今天";
        }
        // The conversion uses the location-adjusted date, but the display time set at the end uses
        // the raw timestamp.
        DateTime newDate = TimeZoneUtil.getLocationTime(request.getRequestId(), intent.getLocation(), startTimeTs);
        // The calendar type is compared ignoring case. Any value other than lunar or solar leaves
        // speak empty.
        if("lunar".equalsIgnoreCase(intent.getQueryCalenderType())){
            // Only years 1900 to 2099 are converted. Example: 2099 is accepted and 2100 gets the
            // refusal sentence.
            if (newDate.getYear() < 2100 && newDate.getYear() >= 1900) {
                Lunar currentLunar = LunarUtil.solar2Lunar(newDate.getYear(), newDate.getMonthOfYear(),newDate.getDayOfMonth());

                // A null conversion result appends nothing, so speak stays empty.
                if(currentLunar != null) {
                    speak.append(startTimeToken).append("是");
                    // The "廿" and "卅" numeral forms are spelled out as "二十" and "三十" for speech.
                    String lunarString = currentLunar.toString(Lunar.LunarType.nonNumYear).replace("廿","二十").replace("卅","三十");
                    // The solar month and day are spoken only when the token description has
                    // neither a month nor a day.
                    if(tokenDesc.getMonth() <= 0 && tokenDesc.getDay() <=0) {
                        speak.append(newDate.toString(TimeUtil.monthDayFormat)).append("，");
                    }
                    speak.append(TimeUtil.getDayOfWeek(newDate));
                    speak.append("，农历").append(lunarString);
                }
            } else {
                speak.append("小爱无法理解这个喔");
            }


        }else if("solar".equalsIgnoreCase(intent.getQueryCalenderType())) {
            if (newDate.getYear() < 2100 && newDate.getYear() >= 1900) {
                Lunar currentLunar = LunarUtil.solar2Lunar(newDate.getYear(), newDate.getMonthOfYear(),newDate.getDayOfMonth());
                speak.append(startTimeToken).append("是").append(newDate.toString(TimeUtil.monthDayFormat)).append("，");
                speak.append(TimeUtil.getDayOfWeek(newDate));
                intent.setSolar_lunar_trans(true);
                if(currentLunar != null) {
                    speak.append("，农历").append(getLunarYear(currentLunar));
                }
            } else {
                speak.append("小爱无法理解这个喔");
            }
        }
        timeParam.setSpeak(speak.toString());
        timeParam.setDisplayTime(new DateTime(startTimeTs));
        return GenerateInstruction.getInstruction(request.getRequestId(), intent, timeParam);
    }




    /**
     * Cyclical name of the lunar year followed by "年".
     */
    private static String getLunarYear(Lunar lunar) {
        StringBuilder sb = new StringBuilder();
        return sb.append(LunarUtil.cyclical(lunar.getYear())).append("年").toString();
    }
}
