/*
 * Turns an AlarmIntention for a delete request into one spoken reply string. fillNlgRequest passes
 * straight to uploadMiaiToSpeak, which takes one of two paths. When the intention continues a
 * multi-turn dialog, the session status picks the reply. Otherwise the action string and the
 * counts of original and selected items pick it. When exactly one item is selected, the first
 * entry of getAlarmItems is parsed into an AivsAlarmItem so the reply can describe it, and
 * actionToSpeak supplies the spoken noun for not-found replies.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.base.AnswerType;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.OperateFilterType;
import com.xiaomi.ai.domain.alarm.provider.Utils.AivsAlarmItem;

import java.util.Objects;

public class DeleteToSpeakProcessor {

    private String uploadMiaiToSpeak(AlarmIntention intention) {
        // True only for the RECENT_SET and RECENT_CALL filters; a single-match question then puts
        // the filter's spoken range in front of the item description.
        boolean filteredByFutureOrPast =
            intention.getOperateFilterType() == OperateFilterType.RECENT_SET
                || intention.getOperateFilterType() == OperateFilterType.RECENT_CALL;
        // Items left after filtering: 0 gives a not-found reply, 1 a reply about that one item,
        // and more a count-based reply.
        int affected = intention.getSelectedAlarmItemsCount();
        String action = intention.getAction();
        // A continued dialog is answered from the session status alone; the action switch further
        // down serves only first turns.
        if (intention.isInheritRound()) {
            switch (intention.getSessionStatus()) {
                case MULTI_DIALOG_ASK_FINISH:
                    return "已取消删除";
                case MULTI_DIALOG_SINGLE_FINISH:
                case MULTI_DIALOG_NORMAL_FINISH:
                    boolean isAll = BaseToSpeakProcessor.operateAll(intention);
                    // Cancel is checked before the counts, so a cancelled answer never reports
                    // success or not-found.
                    if (intention.getAnswerType() == AnswerType.CANCEL) {
                        return "已取消删除";
                    }
                    if ("reminder".equals(action) && affected == 0) {
                        return "没有找到你要删除的提醒呢，来日历里查看一下吧";
                    }
                    // Non-reminder actions name the item through actionToSpeak, e.g. "timer" gives
                    // the timer noun.
                    if (affected == 0) {
                        return String.format("没有找到你要删除的%s呢，手动操作一下吧",
                            actionToSpeak(action));
                    }
                    return isAll ? "好的，全部删除啦" : "删除成功";
                case MULTI_DIALOG_ASK_PROCESSING: {
                    // One match yields the item-describing question only for a reminder with a
                    // recent filter; every other case falls to the count-based question after this
                    // block.
                    if (affected == 1) {
                        AivsAlarmItem aivsAlarmItem = AivsAlarmItem
                            .fromJsonStr(intention.getAlarmItems().getJSONObject(0).toString());
                        String quesToSpeak = aivsAlarmItem
                            .toSpeak(intention.getAction(), intention.getTimeZoneId(),
                                intention.getRelativeTimestamp());
                        if ("reminder".equals(action) && filteredByFutureOrPast) {
                            return String.format("找到一个%s%s, 确定删除吗？",
                                intention.getOperateFilterType().toSpeakForUpload(), quesToSpeak);
                        }
                    }
                    // Here conditionToSpeak describes the filter, e.g. 3 matches with
                    // all-to-operate asks to confirm deleting all 3, otherwise it asks which of
                    // the 3.
                    String quesToSpeak = intention.conditionToSpeak(false);
                    if ("reminder".equals(action)) {
                        if (intention.isAllToOperate()) {
                            return String.format("找到%s个%s，确定全部删除吗？", affected,
                                quesToSpeak);
                        }
                        return String.format("有%s个%s，你要删除第几个呢？", affected, quesToSpeak);
                    }
                    if (intention.isAllToOperate()) {
                        return String.format("找到%s个%s，确定全部删除吗？", affected,
                            quesToSpeak);
                    }
                    return String.format("你有%s个%s，删除第几个呢？", affected, quesToSpeak);
                }
                default:
                    return "删除成功";
            }
        }
        // This count is taken before filtering, so 0 here means the user has none at all, while
        // affected 0 means none matched.
        int allCount = intention.getOriginalAlarmItemsCount();
        switch (intention.getAction()) {
            case "reminder":
                if (allCount == 0) {
                    return "你还没有创建提醒";
                }
                if (affected == 0) {
                    return "没有找到你要删除的提醒，来日历里查看一下吧";
                }
                if (affected == 1) {
                    AivsAlarmItem aivsAlarmItem = AivsAlarmItem
                        .fromJsonStr(intention.getAlarmItems().getJSONObject(0).toString());
                    String quesToSpeak = aivsAlarmItem.toSpeakMiaiReminder(intention, true);
                    if (filteredByFutureOrPast) {
                        return String.format("找到一个%s%s, 确定删除吗？",
                            intention.getOperateFilterType().toSpeakForUpload(), quesToSpeak);
                    }
                    return String.format("找到一个%s, 确定删除吗？", quesToSpeak);
                }
                // Two or more reminder matches fall through to the plain acknowledgement at the
                // end.
                break;
            case "alarm":
                if (allCount == 0) {
                    return "你还没有设闹钟哦";
                }
                if (affected == 0) {
                    return "没有找到你想删除的闹钟呢，手动操作一下吧";
                }
                if (affected == 1) {
                    AivsAlarmItem aivsAlarmItem = AivsAlarmItem
                        .fromJsonStr(intention.getAlarmItems().getJSONObject(0).toString());
                    String desc = aivsAlarmItem.toSpeak(intention.getAction(),
                        intention.getTimeZoneId(),
                        intention.getRelativeTimestamp());
                    if (intention.isSetOperateFilterType()) {
                        String range = intention.getOperateFilterType().toSpeakForUpload();
                    }
                    // A single alarm gets a confirmation question only when all-to-operate holds;
                    // otherwise the break ends at the plain acknowledgement.
                    if (intention.isAllToOperate()) {
                        return "你只有1个闹钟, 确定删除吗？";
                    }
                    break;
                }
                return "来这里操作一下吧";
            case "timer":
                if (allCount == 0) {
                    return "你还没有设倒计时哦";
                }
                if (affected == 0) {
                    return "没有找到你想删除的倒计时呢，手动操作一下吧";
                }
                // A single timer is reported as deleted without a confirmation question.
                if (affected == 1) {
                    return "好的，倒计时删除了";
                }
                return "来这里操作一下吧";
        }
        return "好的";
    }


    /**
     * Anything other than "timer" or "reminder", null included, gets the alarm noun;
     * Objects.equals keeps a null action from throwing.
     */
    public String actionToSpeak(String action) {
        if (Objects.equals(action, "timer")) {
            return "倒计时";
        }
        if (Objects.equals(action, "reminder")) {
            return "提醒";
        }
        return "闹钟";
    }

    public String fillNlgRequest(AlarmIntention intention) {
        return uploadMiaiToSpeak(intention);
    }
}
