/*
 * A Runnable that picks its action from classId: 0 calls OnlineController.runNlpTimeout on f$0,
 * and any other value passes f$0 to a static FunctionControlDownloadManager method.
 */
package com.xiaomi.ai.offline.controller;

import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;

public final /* synthetic */ class OnlineController$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object f$0;

    @Override // java.lang.Runnable
    public final /* synthetic */ void run() {
        switch (this.classId) {
            case 0:
                OnlineController.runNlpTimeout((OnlineController) this.f$0);
                return;
            default:
                FunctionControlDownloadManager.$r8$lambda$5_hpRTKB71fh7FWGqrnM_23LyDo((FunctionControlDownloadManager) this.f$0);
                return;
        }
    }

    /**
     * The caller chooses the branch with i. f$0 is cast to that branch's type in run, so a
     * mismatched pair fails only when it runs.
     */
    public /* synthetic */ OnlineController$$ExternalSyntheticLambda0(Object obj, int i) {
        this.classId = i;
        this.f$0 = obj;
    }
}
