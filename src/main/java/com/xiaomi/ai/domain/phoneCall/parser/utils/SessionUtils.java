package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.xiaomi.ai.dialog.common.DialogAct;

public class SessionUtils {

    /**
     * The system asked the user something (chose among names, asked for a slot, asked to confirm)
     * when its act, by DialogAct name in any case, is SELECT, REQUEST or CONFIRM. Null, blank and
     * other acts are no question.
     */
    public static boolean isSystemAsk(String systemAct) {
        if (systemAct == null) {
            return false;
        }
        String act = systemAct.trim();
        return DialogAct.SELECT.name().equalsIgnoreCase(act) || DialogAct.REQUEST.name().equalsIgnoreCase(act)
            || DialogAct.CONFIRM.name().equalsIgnoreCase(act);
    }
}
