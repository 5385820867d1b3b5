/*
 * Static helpers that turn an alarm intention and its alarm items into Chinese reply fragments for
 * the other speak processors. Item lists are joined into one spoken sentence, keyword types are
 * mapped to an action string and then to a spoken noun, and day text is taken from the JSON time
 * token of the intention's duration or date-time, with the first alarm item as a fallback. The
 * remaining methods are predicates that callers use to pick a reply: whether the query asks for
 * remaining time and whether every item should be operated on. Every method is static and no state
 * is shared.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.base.AnswerType;
import com.xiaomi.ai.domain.alarm.base.QuestionType;
import com.xiaomi.ai.domain.alarm.base.SpeakTime;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.KeywordType;
import com.xiaomi.ai.domain.alarm.common.OperationType;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;
import com.xiaomi.ai.domain.alarm.utils.TimeUtils;

import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class BaseToSpeakProcessor {

    /**
     * With exactly one item, its condition is spoken without a number. Otherwise at most minNum
     * items are spoken, each prefixed 第N个 and separated by full-width commas: three items with
     * minNum 2 give "第1个A，第2个B". Remaining time is appended only when needTime is set and the item
     * is on. An empty list takes the else branch with a limit of 0 and returns "".
     */
    public static String alarmItemListToSpeak(List<AivsAlarmItem> alarmItems, String action, int minNum,
                                              long relativeTimestamp, boolean needTime) {
        StringBuilder sb = new StringBuilder();

        if (alarmItems.size() == 1) {
            AivsAlarmItem first = alarmItems.get(0);

            String itemStr = first.conditionToSpeak(action, Long.valueOf(relativeTimestamp));
            sb.append(itemStr);

            if (needTime && first.isOnStatus()) {
                String leftTimeStr = first.leftTimeToSpeak(action, relativeTimestamp);
                sb.append("，");
                sb.append(leftTimeStr);
            }
        } else {
            // A minNum of zero or less makes multi-item lists speak nothing.
            int minLen = Math.min(alarmItems.size(), minNum);

            for (int i = 0; i < minLen; i++) {
                AivsAlarmItem item = alarmItems.get(i);
                String itemStr = item.conditionToSpeak(action, relativeTimestamp);

                if (i > 0) {
                    sb.append("，");
                }

                sb.append("第");
                sb.append((i + 1));
                sb.append("个");
                sb.append(itemStr);

                if (needTime && item.isOnStatus()) {
                    String leftTimeStr = item.leftTimeToSpeak(action, relativeTimestamp);
                    sb.append("，");
                    sb.append(leftTimeStr);
                }
            }
        }

        return sb.toString();
    }

    /**
     * isForPlay is unboxed only in the DEFAULT case, so it must be non-null there; any keyword
     * type not listed falls back to "alarm".
     */
    static String getActionForSpeak(KeywordType keywordType, Boolean isForPlay) {
        switch (keywordType) {
            case REMINDER:
            case LOVEDAY_REMINDER:
            case BIRTHDAY_REMINDER:
            case WEDDINGDAY_REMINDER:
                return "reminder";
            case TIMER:
                return "timer";
            case DEFAULT:
                return isForPlay ? "timer" : "alarm";
            default:
                return "alarm";
        }
    }

    /**
     * Reverses getActionForSpeak: any action other than reminder or timer is spoken as an alarm,
     * and isForPlay picks between the lazy-alarm and the plain alarm noun.
     */
    static String getActionToSpeak(String action, Boolean isForPlay) {
        String text = "";
        switch (action) {
            case "reminder":
                text = "提醒";
                break;
            case "timer":
                text = "倒计时";
                break;
            default:
                if (isForPlay) {
                    text = "懒人闹钟";
                } else {
                    text = "闹钟";
                }
        }

        return text;
    }

    /**
     * The relative timestamp is both the time spoken and the reference time, so the prefix states
     * the current time; it is added only under the midnight condition.
     */
    public static String getDawnCurrentToSpeak(AlarmIntention intention) {
        if (intention.getIsMidnightCondition()) {
            SpeakTime speakTime = new SpeakTime(Long.valueOf(intention.getRelativeTimestamp()),
                    intention.getTimeZoneId(), Long.valueOf(intention.getRelativeTimestamp()));
            return "现在是" + speakTime.toSpeakPeriodTimeContent + "，";
        } else {
            return "";
        }
    }

    /**
     * Duration takes precedence over date-time; both are JSON strings whose "token" field holds
     * the time expression.
     */
    public static String getDayFromCondition(AlarmIntention intention) {
        String timeStr = null;

        if (intention.isSetDuration()) {
            timeStr = intention.getDuration();
        } else if (intention.isSetDateTime()) {
            timeStr = intention.getDateTime();
        }

        if (timeStr == null) {
            return "";
        }

        // json-lib's getString throws if the JSON has no "token" key.
        String timeToken = JSONObject.fromObject(timeStr).getString("token");

        // 先取确定的某天, 取不到再用年月加几号拼出日期
        String day = TimeUtils.getCertainDayStr(timeToken);

        if (StringUtils.isNotEmpty(day)) {
            return day;
        }

        // Fallback when no certain day is found: year, month and day number are concatenated as
        // returned, so an empty day number yields "".
        String dayNumberStr = TimeUtils.getDayNumberStr(timeToken);

        if (StringUtils.isNotEmpty(dayNumberStr)) {
            return TimeUtils.getYearStr(timeToken)
                    + TimeUtils.getMonthStr(timeToken) + dayNumberStr;
        }

        return "";
    }

    /**
     * The first alarm item is consulted only when the condition gives no day and that item carries
     * no "timestamp" key; its nearest day is computed against the intention's timestamp and zone.
     * Otherwise the result can be "".
     */
    public static String getDayFromConditionOrAlarmItem(AlarmIntention intention) {
        String conditionDay = getDayFromCondition(intention);
        if (StringUtils.isEmpty(conditionDay)) {
            JSONArray alarmItems = intention.getAlarmItems();
            if (alarmItems.size() > 0) {
                JSONObject alarmItem = alarmItems.getJSONObject(0);
                if (!alarmItem.containsKey("timestamp")) {
                    AivsAlarmItem item = AivsAlarmItem.fromJsonStr(alarmItem.toString());
                    conditionDay = item.getNearestDayToSpeak(intention.getRelativeTimestamp(), intention.getTimeZoneId());
                }
            }
        }

        return conditionDay;
    }

    /**
     * True only when the action is set and is exactly alarm, reminder or timer (matches needs the
     * whole string), the operation is query, and the query contains a left-time phrase such as
     * 还剩多久 or 几分钟 anywhere, thanks to the surrounding .*?.
     */
    public static Boolean isAskingForLeftTime(AlarmIntention intention) {
        return intention.isSetAction()
                && (intention.getAction().matches("alarm|reminder|timer"))
                && ("query".equals(intention.getOperation()))
                && intention.getQuery().matches(".*?(还[有剩]多久|还[有剩]多长时间|还[剩有](多少|几个|几)(小时|分钟)|"
                + "剩余时间|剩余多久|多久到时间|多久到|多久响|多久响铃|几个小时|几分钟|几小时).*?");
    }

    /**
     * Two routes lead to operating on all items: an ALL answer, unless the previous question was
     * ONCE_OR_ALWAYS, or an intention already flagged all-to-operate that is answered with ALL or
     * CONFIRM.
     */
    public static Boolean operateAll(AlarmIntention intention) {
        AnswerType answerType = intention.getAnswerType();
        if (answerType == AnswerType.ALL
                && intention.getPrevQuestionType() != QuestionType.ONCE_OR_ALWAYS) {
            return true;
        }

        if (intention.isAllToOperate() && Arrays.asList(AnswerType.ALL, AnswerType.CONFIRM)
                .contains(answerType)) {
            return true;
        }

        return false;
    }

    public static String operationToSpeak(String operation) {
        return OperationType.getOperationType(operation).chName;
    }
}
