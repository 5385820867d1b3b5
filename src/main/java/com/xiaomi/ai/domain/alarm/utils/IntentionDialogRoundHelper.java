/*
 * Unwraps the dialog round held in an intention's info and returns it as a plain Object.
 */
package com.xiaomi.ai.domain.alarm.utils;

import com.xiaomi.ai.api.intent.Intention;

public final class IntentionDialogRoundHelper {

    public static Object getDialogRound(Intention intention) {
        return intention.getInfo().getDialogRound().get();
    }

}
