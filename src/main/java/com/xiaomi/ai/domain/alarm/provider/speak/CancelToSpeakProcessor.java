/*
 * Maps the operation of a cancelled dialog to a reply confirming that the open, close or delete
 * was called off; any other operation gets an empty reply.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.common.AlarmIntention;

public class CancelToSpeakProcessor {

    public String toSpeak(AlarmIntention intention) {
        String operation = intention.getOperation();

        switch (operation) {
            case "open":
                return "好的，已取消打开";
            case "close":
                return "好的，已取消关闭";
            case "delete":
                return "好的，已取消删除";
            default:
                return "";
        }
    }
}
