/*
 * Builds the spoken confirmation after an alarm, reminder or timer is created. fillNlgRequest
 * chooses by session status; finished sessions go to miaiCreateSuccessToSpeak, which picks a
 * template by action transaction, action and keyword type. The time text comes from
 * getCircleTimeToSpeak, which builds a SpeakTime from the intention's date-time, offset or
 * duration JSON through getSpeakTime. A failed SpeakTime is logged and leaves the time text empty.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.base.ActionTransaction;
import com.xiaomi.ai.domain.alarm.base.ParamPackage;
import com.xiaomi.ai.domain.alarm.base.SpeakTime;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Circle;
import com.xiaomi.ai.domain.alarm.common.KeywordType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateToSpeakProcessor {

    private Logger LOGGER = LoggerFactory.getLogger(CreateToSpeakProcessor.class);

    /**
     * One-off items: in play mode with an offset, the offset's raw token is spoken; a lunar
     * portrait intention speaks the matched token; otherwise the date-time content. Repeating
     * items speak the circle followed by the period time. A null SpeakTime gives "".
     */
    private String getCircleTimeToSpeak(AlarmIntention intention, Boolean isForPlay) {
        if (intention.isOnceCircle()) {
            if (intention.isSetOffset() && isForPlay) {
                return JSONObject.fromObject(intention.getOffset()).getString("token");
            }

            SpeakTime speakTime = getSpeakTime(intention);
            if (intention.isNeedWritePortraitIntention() && intention.getTime_is_lunar()) {
                return speakTime != null ? speakTime.matchedToken : "";
            }
            return speakTime != null ? speakTime.toSpeakDateTimeContent : "";
        }

        // 重复时说周期加时间段
        SpeakTime speakTime = getSpeakTime(intention);
        return speakTime != null ? speakTime.toSpeakCircleContent + speakTime.toSpeakPeriodTimeContent : "";
    }

    /**
     * Source precedence: date-time over offset, and duration overrides both when the portrait
     * intention flag is set. Duration JSON is read from "start", the others from "value"; an empty
     * source returns null without parsing.
     */
    private SpeakTime getSpeakTime(AlarmIntention intention) {
        String jsonStr = "";
        if (intention.isSetDateTime()) {
            jsonStr = intention.getDateTime();
        } else if (intention.isSetOffset()) {
            jsonStr = intention.getOffset();
        }
        if (intention.isNeedWritePortraitIntention() && intention.isSetDuration()) {
            jsonStr = intention.getDuration();
        }

        try{
            if (!jsonStr.isEmpty()) {
                String timeToken = JSONObject.fromObject(jsonStr).getString("token");
                DateTime dateTime = DateTime.fromDateTimeString(intention.isNeedWritePortraitIntention()&&intention.isSetDuration() ?
                        JSONObject.fromObject(jsonStr).getString("start")
                        : JSONObject.fromObject(jsonStr).getString("value"), intention.getTimeZoneId());

                Circle ci = Circle.getCircle(intention.getCircle());
                return new SpeakTime(dateTime, timeToken, ci, intention.getCircleExtra(),
                        intention.getRelativeTimestamp(), intention.getTimeZoneId());
            }
        } catch (Exception ex) {
            LOGGER.error("getSpeakTime error: ", ex);
        }
        return null;
    }

    private String miaiCreateSuccessToSpeak(AlarmIntention intention) {
        String action = intention.getAction();
        String event = intention.getEvent();
        // Timers recompute the time with isForPlay true so that a set offset is spoken as its raw
        // token.
        String circleTime = getCircleTimeToSpeak(intention,false);

        if (intention.getAction().equals("timer")) {
            circleTime = getCircleTimeToSpeak(intention,true);
        }

        // Transaction checks come before the action checks, so a converted request is answered as
        // a calendar entry; the alarm conversion reply carries no time.
        if (intention.getActionTransaction().equals(ActionTransaction.ALARM_TO_REMINDER)) {
            return "不支持创建24小时之后的闹钟，已为你创建日历提醒";
        } else if (intention.getActionTransaction().equals(ActionTransaction.TIMER_TO_REMINDER)) {
            return String.format("不支持超过24小时的倒计时。已为你创建%s的日程，并开启闹铃提醒", circleTime);
        } else if ("alarm".equals(action)) {
            if (KeywordType.GETUP == intention.getKeywordType()) {
                return String.format("好的，将在%s叫醒你", circleTime);
            } else {
                return String.format("好的，已帮你定好%s的闹钟", circleTime);
            }
        } else if ("reminder".equals(action)) {
            return String.format("日历已定好，%s我会提醒你%s", circleTime, event);
        } else if ("timer".equals(action)) {
            return String.format("好的，%s我会提醒你%s", circleTime, event);
        }
        return "好的";
    }

    public String fillNlgRequest(AlarmIntention intention, ParamPackage paramPackage) {
        // Finished or single-turn sessions get the success reply, multi-turn processing states a
        // fixed unsupported reply, and any other status a plain "好的".
        switch (intention.getSessionStatus()) {
            case SINGLE_DIALOG:
            case MULTI_DIALOG_SINGLE_FINISH:
            case MULTI_DIALOG_NORMAL_FINISH:
                return createSuccessToSpeak(intention);
            case MULTI_DIALOG_PROCESSING:
            case MULTI_DIALOG_ASK_PROCESSING:
                return "暂不支持多轮";
            default:
                return "好的";
        }
    }

    private String createSuccessToSpeak(AlarmIntention intention) {
        return miaiCreateSuccessToSpeak(intention);
    }
}
