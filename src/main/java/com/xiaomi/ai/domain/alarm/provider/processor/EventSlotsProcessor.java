/*
 * Completes the event slot of an alarm intention and turns it into the reminder text. process runs
 * fillEvent first, because setReminder reads the event it normalizes, then logs the intention as
 * JSON under the request id. process builds the text with setMiaiReminder, and only for supported
 * create requests with a specified time; every other intention gets an empty reminder. The other
 * builders read the same event but apply different wording rules.
 */
package com.xiaomi.ai.domain.alarm.provider.processor;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.KeywordType;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventSlotsProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventSlotsProcessor.class);
    private static final Gson gson = GsonUtils.gson();
    /**
     * Twenty common everyday events, split on the pipe; setSoundboxReminder phrases these as "该X啦"
     * and gives every other event a fixed prefix.
     */
    private static final List<String> topEvents =
            Arrays.asList("起床|关火|出门|睡觉|上班|上学|上课|吃药|写作业|吃饭|揭面膜|洗澡|做饭|关电视|接孩子|出发|考试|洗脸|开会|喝水".split("\\|"));

    private void fillEvent(AlarmIntention intention) {
        // A null event becomes "", so the event slot is always written back as a non-null string.
        String event = Objects.toString(intention.getEvent(), "");
        // 要推定下事件的值
        if (StringUtils.isEmpty(event)) {
            if (KeywordType.GETUP.equals(intention.getKeywordType())) {
                event = "起床";
            }
        }
        if ("起来".equals(event)) {
            event = "起床";
        }
        // "循环" on a one-off intention is treated as a daily repeat: the circle becomes everyday
        // and the event is cleared.
        if ("循环".equals(event) && intention.isOnceCircle()) {
            event = "";
            intention.setCircle("everyday");
        }
        // Supported reminder creations with a time but no event get a generic placeholder event,
        // so their text is not empty.
        if (needReminders(intention) && "reminder".equals(intention.getAction()) && StringUtils.isEmpty(event)) {
            event = "日程提醒";
        }
        intention.setEvent(event);
    }

    private Boolean needReminders(AlarmIntention intention) {
        return intention.isCreateOperation() && !intention.isActionNotSupported()
                && intention.isSetSpecifiedTime();
    }

    private void setDefaultReminder(AlarmIntention intention) {
        String reminder;
        String event = intention.getEvent();
        if (intention.isSetEvent()) {
            // A one-character event reads "X的时间到了", an event already ending in 了 or 啦 is kept, and
            // anything else is wrapped, e.g. "吃药" becomes "该吃药了".
            if (event.length() == 1) {
                reminder = event + "的时间到了";
            } else if (event.endsWith("了") || event.endsWith("啦")) {
                reminder = event;
            } else {
                reminder = "该" + event + "了";
            }
        } else {
            reminder = "";
        }
        intention.setReminder(reminder);
    }

    private void setMiaiReminder(AlarmIntention intention) {
        String reminder;
        String event = intention.getEvent();
        if (intention.isSetEvent()) {
            boolean hasLiao = event.endsWith("了") || event.endsWith("啦");
            // The one-character rule is checked before the action, so it covers reminders too;
            // reminders otherwise keep the event verbatim, and unknown actions get "".
            if (event.length() == 1) {
                reminder = event + "的时间到了";
            } else if ("alarm".equals(intention.getAction())) {
                if (KeywordType.GETUP.equals(intention.getKeywordType())) {
                    reminder = "该起床了";
                } else {
                    reminder = hasLiao ? event : ("该" + event + "了");
                }
            } else if ("reminder".equals(intention.getAction())) {
                reminder = event;
            } else if ("timer".equals(intention.getAction())) {
                reminder = hasLiao ? event : ("该" + event + "了");
            } else {
                reminder = "";
            }
        } else {
            // Without an event the reminder copies getEvent as it is instead of using "".
            reminder = event;
        }
        intention.setReminder(reminder);
    }

    private void setReminder(AlarmIntention intention) {
        if (needReminders(intention)) {
            setMiaiReminder(intention);
        } else {
            intention.setReminder("");
        }
    }

    private void setSoundboxReminder(AlarmIntention intention) {
        String reminder;
        if (intention.isSetEvent()) {
            String event = intention.getEvent();
            if (topEvents.contains(event)) {
                reminder = "该" + event + "啦";
            } else {
                reminder = "小爱提醒你：" + event;
            }
        } else {
            reminder = "";
        }
        intention.setReminder(reminder);
    }

    private void setZimiReminder(AlarmIntention intention) {
        String reminder;
        if (intention.isSetEvent()) {
            String event = intention.getEvent();
            boolean isSingle = event.length() == 1;
            boolean hasLiao = (event.endsWith("了") || event.endsWith("啦"));

            if ("alarm".equals(intention.getAction())) {
                if (KeywordType.GETUP.equals(intention.getKeywordType())) {
                    reminder = "该起床了";
                } else {
                    // Unlike setMiaiReminder, the ending check comes first, so a one-character "了"
                    // stays as is, and reminder actions keep single-character events unchanged.
                    reminder = hasLiao ? event : (isSingle ? event + "的时间到了" : "该" + event + "了");
                }
            } else if ("reminder".equals(intention.getAction())) {
                reminder = event;
            } else if ("timer".equals(intention.getAction())) {
                reminder = hasLiao ? event : (isSingle ? event + "的时间到了" : "该" + event + "了");
            } else {
                reminder = "";
            }
        } else {
            reminder = "";
        }
        intention.setReminder(reminder);
    }

    public void process(AlarmIntention intention, String requestId) {
        fillEvent(intention);
        setReminder(intention);
        LOGGER.info(requestId + " " + gson.toJson(intention));
    }
}
