/*
 * Wraps one captured object as a Runnable. run() casts it to FunctionControlDownloadManager and
 * passes it to a static method of that class, so the constructor must be given an instance of that
 * type.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;

public final /* synthetic */ class NlpEngine$$ExternalSyntheticLambda2 implements Runnable {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object captured;

    public /* synthetic */ NlpEngine$$ExternalSyntheticLambda2(Object obj, int i) {
        this.classId = i;
        this.captured = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every classId value reaches the default branch, so the id has no effect here.
        switch (this.classId) {
            default:
                FunctionControlDownloadManager.$r8$lambda$k2IXyJuVQVQxKb3AnBv3pDV7W4Q((FunctionControlDownloadManager) this.captured);
                return;
        }
    }
}
