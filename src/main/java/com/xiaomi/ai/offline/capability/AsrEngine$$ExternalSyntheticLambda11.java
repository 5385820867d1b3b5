/*
 * Consumer that branches on its stored selector. Selector 0 appends the accepted string to a
 * target StringBuilder as one line. Any other selector passes the target and a ModelData value to
 * a BaseDownloadManager helper.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.ai.updatemanager.model.ModelData;
import com.xiaomi.xaee.downloadManager.BaseDownloadManager;

import java.util.function.Consumer;

public final /* synthetic */ class AsrEngine$$ExternalSyntheticLambda11 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ AsrEngine$$ExternalSyntheticLambda11(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    public final void accept(Object value) {
        switch (this.classId) {
            // Embedded newlines are removed before the line ends, so "Bo\nb" appends "Bob\n". This
            // matches the per-name step in AsrEngine.updateModel.
            case 0:
                ((StringBuilder) this.target).append(((String) value).replace("\n", ""));
                ((StringBuilder) this.target).append("\n");
                return;
            default:
                BaseDownloadManager.$r8$lambda$P_cTMgc8gRVeaMV8_T5c4X5Kutw((BaseDownloadManager) this.target, (ModelData) value);
                return;
        }
    }
}
