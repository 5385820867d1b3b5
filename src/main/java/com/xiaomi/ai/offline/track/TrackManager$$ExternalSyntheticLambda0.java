/*
 * Wraps a call into FrontendProcessor as a Runnable: the constructor stores two objects and a
 * class id, and run passes both objects, cast to FrontendProcessor and OnlineController, to a
 * static method of that class.
 */
package com.xiaomi.ai.offline.track;

import com.xiaomi.ai.offline.controller.OnlineController;
import com.xiaomi.ai.offline.core.FrontendProcessor;

public final /* synthetic */ class TrackManager$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ TrackManager$$ExternalSyntheticLambda0(Object first, Object second, int classId) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The switch has only a default branch, so every class id leads to the same call.
        switch (this.$r8$classId) {
            default:
                FrontendProcessor.$r8$lambda$1IDSsU9sf77PtTgduh1s_DfoMrE((FrontendProcessor) this.f$0, (OnlineController) this.f$1);
                return;
        }
    }
}
