/*
 * A Runnable holding one target and a case number; when run, it performs the action that number
 * picks on the target, whose runtime type must match the case or the cast throws
 * ClassCastException.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;

public final /* synthetic */ class ResourceManager$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ ResourceManager$$ExternalSyntheticLambda0(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Case 0 runs the skill load on whatever thread calls run; any other number hands the
        // target to FunctionControlDownloadManager.
        switch (classId) {
            case 0:
                ((ResourceManager) this.target).loadSkills();
                return;
            default:
                FunctionControlDownloadManager.$r8$lambda$mIII7iYGWWkMbTJTYslgzYbX1fE((FunctionControlDownloadManager) this.target);
                return;
        }
    }
}
