/*
 * Adapts a static NlpController method to a Consumer: the constructor keeps one object, and accept
 * passes it, cast to Exception, to that method together with the accepted value.
 */
package com.xiaomi.ai.offline.track;

import com.xiaomi.ai.offline.controller.NlpController;

import java.util.function.Consumer;

public final /* synthetic */ class TrackManager$$ExternalSyntheticLambda2 implements Consumer {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ TrackManager$$ExternalSyntheticLambda2(Object first, int classId) {
        this.$r8$classId = classId;
        this.f$0 = first;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        switch (this.$r8$classId) {
            default:
                // The accepted value must be a SpeechNlpResultListener, or the cast throws
                // ClassCastException.
                NlpController.$r8$lambda$SNjS_caMxo4_MoRlkYWfdoPrflA((Exception) this.f$0, (NlpController.SpeechNlpResultListener) value);
                return;
        }
    }
}
