/*
 * Consumer that branches on its stored selector. Selector 0 treats the accepted value as a
 * TrackManager and records the stop-capture timestamp for the dialog id held as the target.
 * Selector 1 passes the target and a ModelData value to a BaseDownloadManager helper. Any other
 * selector passes the target and a String value to a ModelDownloadManager helper.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.updatemanager.model.ModelData;
import com.xiaomi.xaee.downloadManager.BaseDownloadManager;
import com.xiaomi.xaee.downloadManager.ModelDownloadManager;

import java.util.function.Consumer;

public final /* synthetic */ class AsrEngine$$ExternalSyntheticLambda10 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ AsrEngine$$ExternalSyntheticLambda10(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    public final void accept(Object value) {
        switch (this.classId) {
            case 0:
                ((TrackManager) value).trackFirstSpeechTimestamp((String) this.target, "offline.asr.recv.stop.catpure");
                return;
            case 1:
                BaseDownloadManager.$r8$lambda$AinVI0rJBHSLvyCiL8B58sT1_ks((BaseDownloadManager) this.target, (ModelData) value);
                return;
            default:
                ModelDownloadManager.$r8$lambda$RtXWS6XZPKwwuUyj9QhnH3yEdVg((ModelDownloadManager) this.target, (String) value);
                return;
        }
    }
}
