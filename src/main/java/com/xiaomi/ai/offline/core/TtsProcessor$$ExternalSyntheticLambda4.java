/*
 * Consumer holder whose receiver is fixed at construction, while the accepted object supplies the
 * TrackManager. classId 0 calls TtsProcessor.trackDialogFinish; any other value calls the
 * EosEngine method.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.offline.capability.EosEngine;
import com.xiaomi.ai.offline.track.TrackManager;

import java.util.function.Consumer;

// Shared lambda holder; classId selects which body runs.
public final class TtsProcessor$$ExternalSyntheticLambda4 implements Consumer {
    public final int classId;
    public final Object receiver;

    public TtsProcessor$$ExternalSyntheticLambda4(Object obj, int i) {
        this.classId = i;
        this.receiver = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (classId) {
            case 0:
                // For classId 0 the receiver must be the Instruction whose dialog is being
                // finished, and the accepted value must be the TrackManager.
                TtsProcessor.trackDialogFinish((Instruction<?>) receiver, (TrackManager) obj);
                return;
            default:
                EosEngine.$r8$lambda$F7vkiwRzAP1Dv5cc1W5YCZhk7LU((EosEngine) receiver, (TrackManager) obj);
                return;
        }
    }
}
