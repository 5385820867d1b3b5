/*
 * Builds the spoken reply for closing alarms, reminders and timers, entered through
 * fillNlgRequest. Follow-up rounds (isInheritRound) are answered from the session status and the
 * user's answer type, giving a confirmation, a not-found message or a clarifying question. First
 * rounds are answered from how many items existed and how many were selected, per action. Day text
 * for once-only replies comes from the condition or the first alarm item.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.base.AnswerType;
import com.xiaomi.ai.domain.alarm.base.QuestionType;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;

import java.util.Objects;

public class CloseToSpeakProcessor {

    private String uploadMiaiToSpeak(AlarmIntention intention) {
        BaseToSpeakProcessor.getDawnCurrentToSpeak(intention);

        int originalNum = intention.getOriginalAlarmItemsCount();
        String action = intention.getAction();
        int selectedNum = intention.getSelectedAlarmItemsCount();
        String dayStr = "";

        // Follow-up round: every path returns, and the breaks fall through to the generic "好的".
        if (intention.isInheritRound()) {
            // 多轮反馈
            switch (intention.getSessionStatus()) {
                case MULTI_DIALOG_NORMAL_FINISH:
                case MULTI_DIALOG_SINGLE_FINISH:
                    // A CANCEL answer ends the dialog before any action-specific text is chosen.
                    if (intention.getAnswerType() == AnswerType.CANCEL) {
                        return "好的，已取消关闭";
                    }

                    if ("reminder".equals(action)) {
                        if (selectedNum == 0) {
                            return "没找到你想关闭的提醒呢，来日历里查看一下吧";
                        } else if (intention.isAllToOperate()) {
                            return "好的，全关了";
                        } else {
                            return "好的，关掉了";
                        }
                    } else if ("alarm".equals(action)) {
                        if (selectedNum == 0) {
                            return "没找到你想关闭的闹钟呢，来应用里看看吧";
                        } else if (intention.isNoneCreateWithSpecifiedCondition() && intention.isAllToOperate()) {
                            return "好的，全关闭啦";
                        } else if (intention.getAnswerType() != AnswerType.ONCE) {
                            return "好的，关掉了";
                        }
                    } else if ("timer".equals(action)) {
                        if (selectedNum == 0) {
                            return "没找到你想关闭的倒计时呢，来应用里看看吧";
                        } else {
                            return "好的，关掉了";
                        }
                    }

                    // 回答只关一次
                    if (intention.getAnswerType() == AnswerType.ONCE) {
                        // Reached for an alarm answered with once-only and for actions other than
                        // reminder, alarm and timer. Needs at least one alarm item, because the
                        // first one supplies the day.
                        dayStr = AivsAlarmItem.fromJsonStr(intention.getAlarmItems().get(0).toString())
                                .getNearestDayToSpeak(
                                Long.valueOf(intention.getRelativeTimestamp()), intention.getTimeZoneId()
                        );
                        return String.format("好的，关啦，%s这个%s不会响起咯", dayStr, actionToSpeak(action));
                    }
                    // Reached only for actions other than reminder, alarm and timer without a ONCE
                    // answer.
                    break;
                case MULTI_DIALOG_ASK_PROCESSING:
                    // Item description reused in the counted questions, e.g. "找到3个…，确定全部关闭吗？" when
                    // selectedNum is 3.
                    String alarmItemsStr = intention.conditionToSpeak(false);

                    if ("reminder".equals(action)) {
                        if (intention.isAllToOperate()) {
                            return String.format("找到%d个%s，确定全部关闭吗？", selectedNum, alarmItemsStr);
                        } else {
                            return String.format("有%d个%s，想关闭第几个呢？", selectedNum, alarmItemsStr);
                        }
                    } else { // 闹钟重复, 询问仅一次或一直
                        // Non-reminder actions: a pending ONCE_OR_ALWAYS question is repeated with
                        // the day from the condition or the first item.
                        if (intention.getQuestionType() == QuestionType.ONCE_OR_ALWAYS) {
                            dayStr = BaseToSpeakProcessor.getDayFromConditionOrAlarmItem(intention);
                            return String.format("请问只在%s关闭一次，还是一直关闭这个重复%s？比如，你可以说\"仅关一次\"",
                                    dayStr, actionToSpeak(action));
                        } else { // 询问几个
                            // One selected item asks once-or-always; several items ask which one
                            // only with the specified-condition flag, otherwise the generic reply
                            // is used.
                            if (intention.getSelectedAlarmItemsCount() == 1) { // 只关一次
                                dayStr = BaseToSpeakProcessor.getDayFromConditionOrAlarmItem(intention);
                                return String.format("只在%s关一次，还是一直关闭呢？",
                                        dayStr);
                            } else if (intention.isNoneCreateWithSpecifiedCondition()) {
                                return String.format("找到%d个%s，你想关闭第几个？比如，你可以说\"关闭第一个\"",
                                        selectedNum, alarmItemsStr);
                            }
                        }
                    }
                    break;
                case MULTI_DIALOG_ASK_FINISH:
                    return "已取消关闭";
                default:
                    return "";
            }

            return "好的";
        }

        // 第一轮操作对话
        boolean isAllToOperate = intention.isAllToOperate() && !intention.isNoneCreateWithSpecifiedCondition();

        intention.conditionToSpeak(false);

        String query = intention.getQuery();
        switch (intention.getAction()) {
            case "alarm":
                // The checks are ordered: none created, no match under a condition, nothing on for
                // an all request, exactly one closed, all closed. For example originalNum 3,
                // selectedNum 2 without all falls to "来这里操作一下吧".
                if (originalNum == 0) {
                    return String.format("你还没有创建%s，不需要关闭哦", actionToSpeak(action));
                }

                if (selectedNum == 0 && intention.isNoneCreateWithSpecifiedCondition()) {
                    return "没找到你想关闭的闹钟呢，来应用里看看吧";
                }

                if (selectedNum == 0 && isAllToOperate) {
                    return String.format("没有开启着的%s，不需要关闭哟", actionToSpeak(action));
                }

                if (selectedNum == 1) {
                    return "好的，已为你关闭该闹钟";
                }

                if (isAllToOperate) {
                    return "好的，全关了";
                }

                return "来这里操作一下吧";
            case "timer":
                if (originalNum == 0) {
                    return "你还没有设倒计时哦";
                }

                if (selectedNum == 0) {
                    return "没找到你想关闭的倒计时呢，来应用里看看吧";
                } else {
                    return "好的，倒计时关闭了";
                }
            case "reminder":
                // Unless the query mentions 日历, the reminder reply is fixed and the counts are not
                // checked.
                if (!query.contains("日历")) {
                    return "打开咯，可以关闭提醒啦";
                }

                if (originalNum == 0) {
                    return "你还没有定提醒哦";
                } else if (selectedNum == 0) {
                    return "没找到你想关闭的提醒，帮你打开日历了";
                } else {
                    return "好的，关掉了";
                }
            default:
                return "好的，关掉了";
        }
    }

    /**
     * Null and unknown actions are spoken as 闹钟.
     */
    public String actionToSpeak(String action) {
        if (Objects.equals(action, "timer")) {
            return "倒计时";
        } else if (Objects.equals(action, "reminder")) {
            return "提醒";
        } else {
            return "闹钟";
        }
    }

    public String fillNlgRequest(AlarmIntention intention) {
        return uploadMiaiToSpeak(intention);
    }
}
