/*
 * Builds the spoken reply for a query, choosing the sentence by the intention's action ("alarm",
 * "timer" or "reminder") and by comparing how many items existed (originCount) with how many the
 * filter selected (selectedCount). Counts and conditions come from AlarmIntention, while details
 * of a single item come from parsing the first entry of getAlarmItems() into an AivsAlarmItem.
 * When an action is not one of the three, nothing is appended and the method falls back to the
 * default reply "好的". fillNlgRequest is the public entry point and only delegates.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.OperateFilterType;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;
import com.xiaomi.ai.domain.alarm.provider.operate.NewAlarmFilterAivs;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryToSpeakProcessor {
    private Logger LOGGER = LoggerFactory.getLogger(CreateToSpeakProcessor.class);

    /**
     * The reply is assembled in one StringBuilder, and each branch appends at most once, so the
     * result is a single sentence or empty.
     */
    private String uploadMiaiQueryToSpeak(AlarmIntention alarmIntention) {
        StringBuilder toSpeak = new StringBuilder();
        // The dawn prefix is computed up front but only the conditioned alarm branch below uses
        // it.
        String dawn = BaseToSpeakProcessor.getDawnCurrentToSpeak(alarmIntention);
        int selectedCount = alarmIntention.getSelectedAlarmItemsCount();
        int originCount = alarmIntention.getOriginalAlarmItemsCount();
        switch (alarmIntention.getAction()) {
            case "alarm":
                // When the query carried a specific condition, the reply names that condition
                // through conditionToSpeak(true) instead of the generic alarm wording.
                if (alarmIntention.isNoneCreateWithSpecifiedCondition()) {
                    String ct = alarmIntention.conditionToSpeak(true);
                    if (selectedCount == 0) {
                        toSpeak.append(dawn + "没有找到" + ct + "呢，可以对我说：定早上8点的闹钟");
                    } else {
                        toSpeak.append(dawn + "为你找到" + selectedCount + "个" + ct);
                    }
                } else {
                    // originCount is tested before selectedCount so that a user with no alarms at
                    // all gets the "not set yet" reply, even though selectedCount is also 0 in
                    // that case.
                    if (originCount == 0) {
                        toSpeak.append("你还没有设闹钟哦");
                    } else if (selectedCount == 0) {
                        toSpeak.append("没有找到闹钟呢，可以对我说：定早上8点的闹钟");
                    } else {
                        // For example, selectedCount 3 formats to the sentence with 3 substituted
                        // for %s.
                        toSpeak.append(String.format("找到了%s个闹钟", selectedCount));
                    }
                }
                break;
            case "timer":
                if (originCount == 0) {
                    toSpeak.append("你还没有定倒计时哦");
                } else if (selectedCount == 0) {
                    toSpeak.append("没有找到倒计时呢");
                } else {
                    if (alarmIntention.getSelectedAlarmItemsCount() > 0) {
                        // Only the first entry of getAlarmItems() is parsed and described,
                        // whatever the selected count is.
                        AivsAlarmItem item = AivsAlarmItem.fromJsonStr(alarmIntention.getAlarmItems().getJSONObject(0).toString());
                        // For a remaining-time question, the flag passed to
                        // uploadTimerLeftTimeToSpeak is true for a paused timer and false for a
                        // running one. A timer in any other state gets an empty time string, so
                        // only the fixed prefix is spoken.
                        if (BaseToSpeakProcessor.isAskingForLeftTime(alarmIntention)) {
                            String leftTime;
                            if (item.isSuspendStatus()) {
                                leftTime = item.uploadTimerLeftTimeToSpeak(alarmIntention.getRelativeTimestamp(), true);
                            } else if (item.isOnStatus()) {
                                leftTime = item.uploadTimerLeftTimeToSpeak(alarmIntention.getRelativeTimestamp(), false);
                            } else {
                                leftTime = "";
                            }
                            toSpeak.append(String.format("倒计时%s", leftTime));
                        } else {
                            // The state checks run in the order off, on, paused, and then fall
                            // back to a generic sentence for any other state.
                            if (item.isOffStatus()) {
                                toSpeak.append("你有一个倒计时处于关闭状态");
                            } else if (item.isOnStatus()) {
                                toSpeak.append("现在正在倒计时哦");
                            } else if (item.isSuspendStatus()) {
                                toSpeak.append("你有一个倒计时正在暂停中");
                            } else {
                                toSpeak.append("你有一个倒计时");
                            }
                        }
                    }
                }
                break;
            case "reminder":
                if (originCount == 0) {
                    toSpeak.append("你还没有定提醒哦");
                } else if (selectedCount == 0) {
                    toSpeak.append("没有找到呢，来日历里看看吧");
                } else if (selectedCount == 1) {
                    AivsAlarmItem item = AivsAlarmItem.fromJsonStr(alarmIntention.getAlarmItems().getJSONObject(0).toString());
                    String reminder = item.toSpeakMiaiReminder(alarmIntention, true);
                    OperateFilterType type = alarmIntention.getOperateFilterType();
                    if (type == OperateFilterType.RECENT_CALL) {
                        toSpeak.append(String.format("找到一个最近响铃的%s。", reminder));
                    } else if (type == OperateFilterType.RECENT_SET) {
                        toSpeak.append(String.format("找到一个最近创建的%s。", reminder));
                    } else {
                        toSpeak.append(String.format("找到一个%s。", reminder));
                    }
                } else if (alarmIntention.getSelectedAlarmItemsCount() > 1) {
                    // 满足过滤条件的
                    List<AivsAlarmItem> recentCall = NewAlarmFilterAivs.filterOperateFilterType(AivsAlarmItem.fromJSONArray(
                            alarmIntention.getAlarmItems()), OperateFilterType.RECENT_CALL, alarmIntention.getOperation());
                    // The condition text here uses conditionToSpeak(false), unlike the alarm
                    // branch, which passes true.
                    String conditionToSpeak = alarmIntention.conditionToSpeak(false);
                    // The selected items are re-filtered with RECENT_CALL. If none qualify, only
                    // the count and condition are spoken, for example "有4个…". Otherwise the first
                    // qualifying item is also described, with toSpeakMiaiReminder(..., false).
                    if (recentCall.isEmpty()) {
                        toSpeak.append(String.format("有%s个%s。", selectedCount, conditionToSpeak));
                    } else {
                        String reminder;
                        AivsAlarmItem item = recentCall.get(0);
                        reminder = item.toSpeakMiaiReminder(alarmIntention, false);
                        toSpeak.append(String.format("有%s个%s，最近的是%s。", selectedCount, conditionToSpeak, reminder));
                    }
                }
                break;
            default:
                break;
        }
        // An empty builder means no branch produced text, so the fixed default reply is returned
        // instead of an empty string.
        return toSpeak.length() == 0 ? "好的" : toSpeak.toString();
    }

    /**
     * ToSpeakCenter calls this for the "query" operation.
     */
    public String fillNlgRequest(AlarmIntention alarmIntention) {
        return uploadMiaiQueryToSpeak(alarmIntention);
    }
}
