/*
 * Runnable that branches on its stored selector. Selector 0 runs init on an AsrEngine target. Any
 * other selector passes the target, cast to ModelDownloadManager, to a static helper of that
 * class.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.xaee.downloadManager.ModelDownloadManager;

public final /* synthetic */ class AsrEngine$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ AsrEngine$$ExternalSyntheticLambda0(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    public final void run() {
        // If the target's type does not match the selector, the cast throws ClassCastException
        // when run is called.
        switch (this.classId) {
            case 0:
                ((AsrEngine) this.target).init();
                return;
            default:
                ModelDownloadManager.$r8$lambda$DoIL0dqQdlYYiL6BBCHEcJ7rYh8((ModelDownloadManager) this.target);
                return;
        }
    }
}
