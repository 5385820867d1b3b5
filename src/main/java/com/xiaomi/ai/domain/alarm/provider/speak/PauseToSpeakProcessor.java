package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.common.AlarmIntention;

import org.apache.commons.lang3.StringUtils;

/**
 * Pause replies always speak of countdowns, whatever the action.
 */
public class PauseToSpeakProcessor {


    public String fillNlgRequest(AlarmIntention intention) {
        int allCount = intention.getOriginalAlarmItemsCount();
        int affected = intention.getSelectedAlarmItemsCount();
        if (allCount == 0) {
            return "你还没有设倒计时哦";
        }
        // The first item's status (the filtered items are written back from AivsAlarmItem) chooses
        // between the already-paused reply and the paused-now reply. With no match, the reply is a plain
        // acknowledgement.
        if (affected > 0) {
            if (StringUtils.endsWithIgnoreCase("suspend",
                intention.getAlarmItems().getJSONObject(0).getString("status"))) {
                return "你有一个倒计时正在暂停中";
            }
            return "好的，倒计时暂停了";
        }
        else {
            return "好的";
        }
    }

}
