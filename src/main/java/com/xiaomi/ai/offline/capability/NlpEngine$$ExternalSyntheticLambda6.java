/*
 * Adapts a captured AtomicReference into a Consumer. Each accepted value is cast to
 * NlpController.SpeechNlpResultListener and passed, together with the reference, to a static
 * method of NlpController.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.ai.offline.controller.NlpController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final /* synthetic */ class NlpEngine$$ExternalSyntheticLambda6 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object captured;

    public /* synthetic */ NlpEngine$$ExternalSyntheticLambda6(Object obj, int i) {
        this.classId = i;
        this.captured = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Any classId takes the default branch. An accepted value that is not a
        // SpeechNlpResultListener makes the cast throw ClassCastException.
        switch (this.classId) {
            default:
                NlpController.$r8$lambda$q1QQ5zeQgcSLLiG2KutowsyGNSI((AtomicReference) this.captured, (NlpController.SpeechNlpResultListener) obj);
                return;
        }
    }
}
