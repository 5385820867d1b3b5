package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.common.AlarmIntention;

import org.apache.commons.lang3.StringUtils;

/**
 * Reply for resuming a countdown. It follows the same order as pause: empty store first, then the
 * selected items.
 */
public class ProceedToSpeakProcessor {


    public String fillNlgRequest(AlarmIntention intention) {
        int allCount = intention.getOriginalAlarmItemsCount();
        int affected = intention.getSelectedAlarmItemsCount();
        if (allCount == 0) {
            return "你还没有设倒计时哦";
        }
        // The first item's status (the filtered items are written back from AivsAlarmItem) chooses
        // between the already-running reply and the resumed reply. With no match, the reply is a plain
        // acknowledgement.
        if (affected > 0) {
            if (StringUtils.endsWithIgnoreCase("on", intention.getAlarmItems().getJSONObject(0).getString("status"))) {
                return "现在正在倒计时哦";
            }
            return "好的，倒计时继续";
        }
        else {
            return "好的";
        }
    }
}
