/*
 * A Consumer whose accept picks one of two actions by the $r8$classId passed to the constructor.
 * The captured f$0 is used either as a dialog id or as the reference to write into.
 */
package com.xiaomi.ai.offline.controller;

import com.xiaomi.ai.offline.track.TrackManager;
import com.xiaomi.ai.updatemanager.model.ResourceData;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final /* synthetic */ class AsrController$$ExternalSyntheticLambda7 implements Consumer {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                // Case 0 records the VAD-end timestamp for the dialog id in f$0 and marks the stop
                // as successful and VAD-driven. AsrController.trackOfflineAsrResult records the
                // same three points for a final result.
                TrackManager trackManager = (TrackManager) obj;
                String str = (String) this.f$0;
                trackManager.trackAsrVadEndTimestamp(str, true);
                trackManager.trackSpeechPoint(str, "asr.stop.result", String.valueOf(true));
                trackManager.trackSpeechPoint(str, "asr.stop.mode", "asr.stop.mode.vad");
                return;
            default:
                // Any other id stores the accepted ResourceData's function into the
                // AtomicReference held in f$0, replacing whatever value it held before.
                AtomicReference atomicReference = (AtomicReference) this.f$0;
                atomicReference.set(((ResourceData) obj).getFunction());
                return;
        }
    }

    public /* synthetic */ AsrController$$ExternalSyntheticLambda7(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }
}
