/*
 * A Consumer that runs one of two actions, chosen by the $r8$classId given to the constructor,
 * using the value captured in f$0.
 */
package com.xiaomi.ai.offline.controller;

import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;

import java.util.function.Consumer;

public final /* synthetic */ class AsrController$$ExternalSyntheticLambda6 implements Consumer {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Case 0 expects the accepted object to be a TrackManager and f$0 a dialog id String. Any
        // other id treats f$0 as a FunctionControlDownloadManager and the accepted object as a
        // String.
        switch (this.$r8$classId) {
            case 0:
                ((TrackManager) obj).trackAsrTruncationNotificationTimestamp((String) this.f$0, true);
                return;
            default:
                FunctionControlDownloadManager.$r8$lambda$v_9yHwf2cL_OkSSs0Y7U_vDx3gI((FunctionControlDownloadManager) this.f$0, (String) obj);
                return;
        }
    }

    public /* synthetic */ AsrController$$ExternalSyntheticLambda6(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }
}
