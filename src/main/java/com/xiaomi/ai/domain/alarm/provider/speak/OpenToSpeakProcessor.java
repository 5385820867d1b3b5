/*
 * Builds the spoken reply for an open request. A continued dialog is answered by its session
 * status. A first turn is answered by the action, the counts and, for timers, the first selected
 * item's status. fillNlgRequest only delegates to this logic.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.base.AnswerType;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;

import org.apache.commons.lang3.StringUtils;

public class OpenToSpeakProcessor {

    private String uploadMiaiToSpeak(AlarmIntention intention) {
        int affected = intention.getSelectedAlarmItemsCount();
        int allCount = intention.getOriginalAlarmItemsCount();
        String query = intention.getQuery();
        String condition = intention.conditionToSpeak(false);
        if (intention.isInheritRound()) {
            switch (intention.getSessionStatus()) {
                // When isNoneCreateWithSpecifiedCondition holds, the question names the condition
                // text; otherwise it uses fixed closed-alarm wording.
                case MULTI_DIALOG_ASK_PROCESSING:
                    if (intention.isNoneCreateWithSpecifiedCondition()) {
                        return String.format("找到%s个%s，你想打开第几个？比如，你可以说'打开第一个'。", affected,
                            condition);
                    }
                    return String.format("找到%s个关着的闹钟，你想打开第几个？比如，你可以说\"打开第一个\"。",affected);
                case MULTI_DIALOG_SINGLE_FINISH:
                case MULTI_DIALOG_NORMAL_FINISH:
                    // Cancel wins over the counts; after it, affected 0 gives the not-found reply
                    // naming the condition.
                    if (intention.getAnswerType() == AnswerType.CANCEL) {
                        return "好的，已取消打开";
                    }
                    if (affected == 0) {
                        return String.format("没找到需要打开的%s呢，试试创建一个吧，可以说：定闹钟", condition);
                    }
                    return "好的，打开咯";
                case MULTI_DIALOG_ASK_FINISH:
                    return "我不太清楚你要打开哪个，就先退下啦";
                default:
                    return "好的，打开咯";
            }
        }
        // The all-opened reply is barred whenever isNoneCreateWithSpecifiedCondition holds.
        boolean isAll = intention.isAllToOperate() && !intention.isNoneCreateWithSpecifiedCondition();
        if ("reminder".equals(intention.getAction())) {
            // Only a query mentioning the calendar gets the opened reply; query must be non-null
            // here.
            if (query.contains("日历")) {
                return "打开咯，可以打开提醒啦";
            }
            return "来日历里操作一下吧";

        }
        else if ("alarm".equals(intention.getAction())) {
            if (allCount == 0) {
                return "你还没有闹钟，可以对我说：定早上八点的闹钟";
            }
            // A single match is checked before isAll, so one matching alarm always gets the single
            // reply.
            if (affected == 1) {
                return "好的，打开咯";
            }
            if (isAll) {
                return "好的，全打开啦";
            }
            return "来这里操作一下吧";
        }
        else if ("timer".equals(intention.getAction())) {
            if (allCount == 0) {
                return "你还没有设倒计时哦";
            }
            // The first item's status (the filtered items are written back from AivsAlarmItem) chooses
            // between the already-running reply and the resumed reply.
            if (intention.getSelectedAlarmItemsCount() > 0) {
                if (StringUtils.endsWithIgnoreCase("on",
                    intention.getAlarmItems().getJSONObject(0).getString("status"))) {
                    return "现在正在倒计时哦";
                }
                return "好的，倒计时已开启并继续";
            }
        }
        // Reached by timers with no selected item and by actions other than the three above.
        if (isAll) {
            return "好的，全打开啦";
        }
        return "好的，已打开了";
    }

    public String fillNlgRequest(AlarmIntention intention) {
        return uploadMiaiToSpeak(intention);
    }
}
