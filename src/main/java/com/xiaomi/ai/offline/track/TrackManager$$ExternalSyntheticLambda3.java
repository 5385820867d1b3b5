/*
 * Adapts a static FunctionControlDownloadManager method to a Consumer: the constructor keeps a
 * manager and a HashMap, and each accept call passes both to that method with the accepted value.
 */
package com.xiaomi.ai.offline.track;

import com.xiaomi.ai.updatemanager.model.ResourceData;
import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;

import java.util.HashMap;
import java.util.function.Consumer;

public final /* synthetic */ class TrackManager$$ExternalSyntheticLambda3 implements Consumer {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ TrackManager$$ExternalSyntheticLambda3(Object first, Object second, int classId) {
        this.$r8$classId = classId;
        this.f$0 = first;
        this.f$1 = second;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        // Only the default branch exists, so the class id never changes the call; a value that is
        // not a ResourceData fails its cast before the method runs.
        switch (this.$r8$classId) {
            default:
                FunctionControlDownloadManager.$r8$lambda$ie_SMCRvrxr96iIQ_c5Db5F9c_c((FunctionControlDownloadManager) this.f$0, (HashMap) this.f$1, (ResourceData) value);
                return;
        }
    }
}
