/*
 * Declares fillNlgRequest for an intention, with an empty body that returns nothing.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.common.AlarmIntention;

public class StopToSpeakProcessor {

    public void fillNlgRequest(AlarmIntention alarmIntention) {

    }
}
