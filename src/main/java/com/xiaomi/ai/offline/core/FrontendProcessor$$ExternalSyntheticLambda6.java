/*
 * A Consumer whose behaviour is chosen by classId: 0 runs FrontendProcessor.checkSkillData with
 * the captured flag and query against the accepted skill list, and any other value passes the
 * captured AtomicReference and the accepted SingleFileDownloadInfo to the captured
 * ModelDownloadManager's lambda$fetchContents$0.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.updatemanager.model.SingleFileDownloadInfo;
import com.xiaomi.xaee.downloadManager.ModelDownloadManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final class FrontendProcessor$$ExternalSyntheticLambda6 implements Consumer {
    public final int classId;
    public final Object first;
    public final Object second;

    /**
     * The casts in accept only hold when callers supply first and second with the types that the
     * chosen classId expects.
     */
    public FrontendProcessor$$ExternalSyntheticLambda6(Object obj, Object obj2, int i) {
        this.classId = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.classId) {
            case 0:
                FrontendProcessor.checkSkillData((AtomicBoolean) this.first, (String) this.second, (List) obj);
                return;
            default:
                ((ModelDownloadManager) this.first).lambda$fetchContents$0((AtomicReference) this.second, (SingleFileDownloadInfo) obj);
                return;
        }
    }
}
