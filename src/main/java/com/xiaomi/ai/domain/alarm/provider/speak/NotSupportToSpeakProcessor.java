/*
 * Builds the reply for an unsupported request from the intention's type, filling in either the
 * spoken action or the spoken operation.
 */
package com.xiaomi.ai.domain.alarm.provider.speak;

import com.xiaomi.ai.domain.alarm.common.AlarmIntention;
import com.xiaomi.ai.domain.alarm.common.Type;

public class NotSupportToSpeakProcessor {

    public String fillNlgRequest(AlarmIntention intention) {
        // Keyword type and offset flag choose the action, which is then rendered as speech with
        // the flag FALSE.
        String actionToSpeak =
            BaseToSpeakProcessor.getActionToSpeak(
                BaseToSpeakProcessor.getActionForSpeak(
                    intention.getKeywordType(),
                    intention.isOffset()),
                Boolean.FALSE);
        String operationSpeak = BaseToSpeakProcessor.operationToSpeak(intention.getOperation());
        // A cancel-operation type speaks the operation instead of the action.
        if (Type.CANCEL_OPERATION == intention.getType()) {
            return intention.getType().getToSpeakNew(operationSpeak);
        }
        return intention.getType().getToSpeak(actionToSpeak);
    }
}
