/*
 * Consumer that branches on its stored selector. Selector 0 treats the value as a TrackManager and
 * records an ASR stop request for the target dialog id, as AsrEngine.stopRequest does. Any other
 * selector passes an AtomicBoolean target and a String value to a CloudController helper.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.ai.offline.controller.CloudController;
import com.xiaomi.ai.offline.track.TrackManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final /* synthetic */ class AsrEngine$$ExternalSyntheticLambda9 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object target;

    public /* synthetic */ AsrEngine$$ExternalSyntheticLambda9(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    public final void accept(Object value) {
        switch (this.classId) {
            case 0:
                ((TrackManager) value).trackAsrStopRequest((String) this.target, true);
                return;
            default:
                CloudController.$r8$lambda$k7XmUnNWaHyfgwc68WGXcF3f_JA((AtomicBoolean) this.target, (String) value);
                return;
        }
    }
}
