/*
 * Consumer holding one captured String. Each accepted value must be a BackendProcessor and is
 * passed, with that string, to a static method of OnlineController.SpeechOnlineConnectionListener.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.ai.offline.controller.OnlineController;
import com.xiaomi.ai.offline.core.BackendProcessor;

import java.util.function.Consumer;

public final /* synthetic */ class NlpEngine$$ExternalSyntheticLambda9 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ String captured;

    public /* synthetic */ NlpEngine$$ExternalSyntheticLambda9(String str, int i) {
        this.classId = i;
        this.captured = str;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Every classId takes the default branch, so only the captured string varies between
        // instances.
        switch (this.classId) {
            default:
                OnlineController.SpeechOnlineConnectionListener.$r8$lambda$VfhK_3sWML5X0WuBKlBAFUpeRoo(this.captured, (BackendProcessor) obj);
                return;
        }
    }
}
