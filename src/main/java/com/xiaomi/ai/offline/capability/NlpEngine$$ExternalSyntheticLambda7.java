/*
 * Serves as a Consumer for two call sites, chosen by the classId given at construction. Id 1 pairs
 * a captured SpeechNlpResult with an accepted TrackManager. Every other id pairs a captured
 * FunctionControlDownloadManager with an accepted Boolean.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.ai.offline.controller.NlpController;
import com.xiaomi.ai.offline.data.SpeechNlpResult;
import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.xaee.downloadManager.FunctionControlDownloadManager;

import java.util.function.Consumer;

public final /* synthetic */ class NlpEngine$$ExternalSyntheticLambda7 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object captured;

    public /* synthetic */ NlpEngine$$ExternalSyntheticLambda7(Object obj, int i) {
        this.classId = i;
        this.captured = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.classId) {
            // The captured object and the accepted value must match the branch chosen by classId,
            // or a cast throws ClassCastException. For example, classId 0 with a SpeechNlpResult
            // captured fails in the default branch.
            case 1:
                NlpController.SpeechNlpResultListener.$r8$lambda$Ugs9OhSsSZBB_EJPqBuppMIwpzc((SpeechNlpResult) this.captured, (TrackManager) obj);
                return;
            default:
                FunctionControlDownloadManager.$r8$lambda$UNJ4wNoJn64FH7UT0jcQH6z7CR8((FunctionControlDownloadManager) this.captured, (Boolean) obj);
                return;
        }
    }
}
