/*
 * Builds the final answer for a time query. getInstruction always emits a toast and a speech
 * instruction carrying the same speak text. It then adds a time card or date card when the intent
 * name is in one of TimeUtil's display sets and the card is not turned off. Each card uses the
 * display time from TimeParam and attaches an Android intent that opens the clock or calendar app.
 * The instruction list is wrapped by EdgeAnswerResultBuilder.buildResponse into the response.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.google.common.collect.Lists;
import com.xiaomi.ai.api.Nlp;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.domain.time.provider.EdgeAnswerResultBuilder;
import com.xiaomi.ai.domain.time.provider.skill.TimeParam;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.nlp.factoid.utils.Lunar;
import com.xiaomi.ai.nlp.factoid.utils.LunarUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class GenerateInstruction {
    /**
     * Date card with the formatted date, the weekday, the lunar date and a calendar launcher.
     * timeParam must already carry a display time.
     */
    public static Template.Time buildDateDisplay(String requestId, TimeIntention intent, TimeParam timeParam) {
        Template.Time time = new Template.Time(Template.TimeType.DATE);
        Template.Launcher launcher = new Template.Launcher();

        Nlp.TimeIntention nlpTimeIntent = new Nlp.TimeIntention(Nlp.TimeAction.EXIST);

        nlpTimeIntent
                .setSolarLunarTrans(intent.isSolar_lunar_trans())
                .setIsConfirmDateOrFestival(intent.isIs_confirm_date_or_festival());

        DateTime displayTime = timeParam.getDisplayTime();
        String date = displayTime.toString(TimeUtil.timePatternDate);

        // A null result from the conversion leaves the lunar text empty instead of putting a null
        // label on the card.
        Lunar lunar = LunarUtil.solar2Lunar(displayTime.getYear(), displayTime.getMonthOfYear(), displayTime.getDayOfMonth());
        String lunarStr = lunar == null ? "" : "农历" + lunar.toString(Lunar.LunarType.nonNumYear);
        String dayOfWeek = TimeUtil.getDayOfWeek(displayTime);
        String period = TimeUtil.getPeriodOfDay(displayTime);
        // The display time's epoch milliseconds are embedded in the intent, so the calendar opens
        // at that instant.
        String schema = "intent://com.android.calendar/time/" + displayTime.getMillis() + "#Intent;scheme=content;launchFlags=0x10000000;component=com.android.calendar/.AllInOneActivity;end";
        Template.AndroidIntent iotIntent = new Template.AndroidIntent("ACTIVITY", "com.android.calendar", schema);

        launcher.setIntent(iotIntent);

        time.setDate(date);
        time.setWeek(dayOfWeek);
        time.setLunar(lunarStr);
        time.setLauncher(launcher);
        time.setSkillIcon(new Template.Image("日历", Lists.newArrayList(new Template.ImageSource("https://files.example/ai-open-file-service/domain_icons/calendar.png?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE"))));
        time.setThreeLevelIntentName(intent.getIntentName());
        time.setTimeIntention(nlpTimeIntent);

        return time;
    }

    /**
     * Time card with the 24-hour time, the date, the weekday, the period of day, a sun or moon
     * icon and a clock launcher. timeParam must already carry a display time.
     */
    public static Template.Time buildTimeDisplay(String requestId, TimeIntention intent, TimeParam timeParam) {
        Template.Time time = new Template.Time(Template.TimeType.TIME);
        Template.Launcher launcher = new Template.Launcher();
        Nlp.TimeIntention nlpTimeIntent = new Nlp.TimeIntention(Nlp.TimeAction.EXIST);

        nlpTimeIntent
                .setSolarLunarTrans(intent.isSolar_lunar_trans())
                .setIsConfirmDateOrFestival(intent.isIs_confirm_date_or_festival());

        DateTime displayTime = timeParam.getDisplayTime();
        Template.Image icon = new Template.Image("", Lists.newArrayList(new Template.ImageSource(getTimeIcon(displayTime))));
        String time24h = displayTime.toString(TimeUtil.timePatternTime);
        String date = displayTime.toString(TimeUtil.timePatternDate);
        String dayOfWeek = TimeUtil.getDayOfWeek(displayTime);
        String period = TimeUtil.getPeriodOfDay(displayTime);

        String componentName = "com.android.deskclock";
        String schema = "intent://deskclock.android.com/main#Intent;scheme=deskclock;launchFlags=0x10000000;i.navigation_tab=1;end";
        Template.AndroidIntent iotIntent = new Template.AndroidIntent("ACTIVITY", componentName, schema);

        launcher.setIntent(iotIntent);

        time.setDate(date);
        time.setTime(time24h);
        time.setWeek(dayOfWeek);
        time.setIcon(icon);
        time.setLauncher(launcher);

        // A missing location or a blank city sets an empty string, so the card's location is never
        // left null.
        if (intent.getLocation() != null && StringUtils.isNotBlank(intent.getLocation().getCity())) {
            time.setLocation(intent.getLocation().getCity());
        } else {
            time.setLocation("");
        }
        time.setPeriod(period);
        time.setSkillIcon(new Template.Image("时钟", Lists.newArrayList(new Template.ImageSource("https://files.example/ai-open-file-service/domain_icons/time.png?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE"))));
        time.setThreeLevelIntentName(intent.getIntentName());
        time.setTimeIntention(nlpTimeIntent);

        return time;
    }


    /**
     * Instruction order is toast, then speech, then the optional card. The toast also carries the
     * user's query.
     */
    public static EdgeResponse getInstruction(String requestId, TimeIntention intent, TimeParam timeParam) {
        ArrayList<Instruction> instructions = new ArrayList<>();
        Template.Toast toast = new Template.Toast(timeParam.getSpeak());
        toast.setQuery(intent.getQuery());
        SpeechSynthesizer.Speak speak = new SpeechSynthesizer.Speak(timeParam.getSpeak());

        Template.Time time = null;

        // The time-display set is checked first, so an intent name in both sets gets the time
        // card.
        if (! timeParam.isNotNeedCard()) {
            if (TimeUtil.TIME_DISPLAY_INTENTIONS.contains(intent.getIntentName())) {
                time = buildTimeDisplay(requestId, intent, timeParam);
            } else if (TimeUtil.DATE_DISPLAY_INTENTIONS.contains(intent.getIntentName())) {
                time = buildDateDisplay(requestId, intent, timeParam);
            }
        }

        instructions.add(APIUtils.buildInstruction(toast));
        instructions.add(APIUtils.buildInstruction(speak));
        // An intent name in neither set, or a card turned off, gives a response with only the
        // toast and the speech.
        if (time != null)
            instructions.add(APIUtils.buildInstruction(time));

        return EdgeAnswerResultBuilder.buildResponse(requestId, instructions);
    }

    /**
     * Hours 7 to 17 get the first icon, and hours 0 to 6 and 18 to 23 get the second. Example:
     * 6:59 has hour 6 and gets the second icon, while 17:59 has hour 17 and gets the first.
     */
    public static String getTimeIcon(DateTime dateTime) {
        int period = dateTime.getHourOfDay();
        if (period > 6 && period < 18) {
            return "https://files.example/time.card.icon/%E5%A4%AA%E9%98%B3%202.svg";
        } else {
            return "https://files.example/time.card.icon/%E5%82%8D%E6%99%9A-%E6%9C%88%E4%BA%AE.svg";
        }
    }
}
