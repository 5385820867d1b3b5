/*
 * Runnable holder that can be built for a TtsProcessor or a FrontendProcessor. Each constructor
 * fixes classId, so a caller cannot mismatch the branch and the argument types. run() replays the
 * stored arguments into the matching method.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.api.common.Event;

import java.util.List;

// Shared lambda holder; classId selects which body runs.
public final class TtsProcessor$$ExternalSyntheticLambda1 implements Runnable {
    public final int classId;
    public final Object receiver;
    public final String secondArg;
    public final Object firstArg;
    public final Object thirdArg;

    /**
     * Sets classId 1, which run() routes to the default branch. s is stored in secondArg and s1 in
     * firstArg, but run() passes them back out in the order s, s1, list.
     */
    public TtsProcessor$$ExternalSyntheticLambda1(FrontendProcessor processor, String s, String s1, List list) {
        this.classId = 1;
        this.receiver = processor;
        this.secondArg = s;
        this.firstArg = s1;
        this.thirdArg = list;
    }

    /**
     * Sets classId 0, so run() calls synthesizeFrontendEvent(event, s, impl).
     */
    public TtsProcessor$$ExternalSyntheticLambda1(TtsProcessor processor, Event event, String s, SpeechEngineImpl impl) {
        this.classId = 0;
        this.receiver = processor;
        this.firstArg = event;
        this.secondArg = s;
        this.thirdArg = impl;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                ((TtsProcessor) receiver).synthesizeFrontendEvent((Event<?>) firstArg, secondArg,
                        (SpeechEngineImpl) thirdArg);
                return;
            default:
                // The field names are swapped in this branch: secondArg comes first and firstArg
                // second, which restores the constructor's argument order.
                FrontendProcessor.$r8$lambda$jwz0ABvOjCCaJ1Q2hiSHhprHN2c((FrontendProcessor) receiver, secondArg,
                        (String) firstArg, (List) thirdArg);
                return;
        }
    }
}
