package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.offline.controller.AsrController;
import com.xiaomi.ai.offline.track.TrackManager;

import java.util.function.Consumer;

/**
 * Consumer bound to dialog id f$0. When $r8$classId is 0 it records the NLP start-answer timestamp
 * on the TrackManager. Any other value calls AsrController instead.
 */
public final class BackendProcessor$$ExternalSyntheticLambda12 implements Consumer {
    public final int $r8$classId;
    public final String f$0;

    public BackendProcessor$$ExternalSyntheticLambda12(String s, int i) {
        $r8$classId = i;
        f$0 = s;
    }

    @Override
    public final void accept(Object o) {
        switch ($r8$classId) {
            case 0:
                BackendProcessor.$r8$lambda$G6lf_pFWViuYK1ci8PttOe7zzaI(f$0, (TrackManager) o);
                return;
            default:
                AsrController.$r8$lambda$WsG2N8kwPQTEznTEuk7z9WnoerU(f$0, (TrackManager) o);
                return;
        }
    }
}
