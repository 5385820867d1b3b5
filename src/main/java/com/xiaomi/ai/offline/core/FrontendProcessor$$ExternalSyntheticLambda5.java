/*
 * A Consumer whose behaviour is chosen by classId: 0 logs the accepted Context under the captured
 * String label, and any other value stores the accepted ResourceData's version in the captured
 * AtomicReference.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.updatemanager.model.ResourceData;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final class FrontendProcessor$$ExternalSyntheticLambda5 implements Consumer {
    public final int classId;
    public final Object first;

    public FrontendProcessor$$ExternalSyntheticLambda5(Object obj, int i) {
        this.classId = i;
        this.first = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.classId) {
            case 0:
                FrontendProcessor.logSessionContext((String) this.first, (Context) obj);
                return;
            default:
                ((AtomicReference) this.first).set(((ResourceData) obj).getVersion());
                return;
        }
    }
}
