package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.offline.controller.AsrController;
import com.xiaomi.ai.offline.track.TrackManager;

import java.util.function.Consumer;

/**
 * Consumer bound to string f$0. When $r8$classId is 0 it records the NLP finish-answer timestamp
 * on a TrackManager. Any other value passes the argument to AsrController as a BackendProcessor.
 */
public final class BackendProcessor$$ExternalSyntheticLambda13 implements Consumer {
    public final int $r8$classId;
    public final String f$0;

    public BackendProcessor$$ExternalSyntheticLambda13(String s, int i) {
        $r8$classId = i;
        f$0 = s;
    }

    @Override
    public final void accept(Object o) {
        switch ($r8$classId) {
            case 0:
                BackendProcessor.$r8$lambda$MfMAJIyXzlHXudH1odesHpUGSJA(f$0, (TrackManager) o);
                return;
            default:
                AsrController.$r8$lambda$wicU9j825BDodd_eEnXud8HQ2cU(f$0, (BackendProcessor) o);
                return;
        }
    }
}
