/*
 * Picks a fixed spoken reply for a modify request from the intention's action alone.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.google.gson.Gson;
import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.utils.GsonUtils;

public class ModifyToSpeakProcessor {

    private Gson gson = GsonUtils.gson();

    private String modifyMiaiToSpeak(AlarmIntention intention) {
        String action =  intention.getAction();
        // Alarm and any unknown action share the default reply; a null action throws, because
        // switching on a null String does.
        switch (action) {
            case "reminder":
                return "打开咯，可以修改提醒啦";
            case "timer":
                return "倒计时打开了，来修改下吧";
            case "alarm":
            default:
                return "闹钟打开了，来修改下吧";
        }
    }
    public String fillNlgRequest(AlarmIntention intention) {
        return modifyMiaiToSpeak(intention);
    }
}
