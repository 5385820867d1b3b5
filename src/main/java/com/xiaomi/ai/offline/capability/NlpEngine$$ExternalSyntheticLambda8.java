/*
 * Consumer that writes the function of each accepted ResourceData into a captured AtomicReference.
 * Each call overwrites the previous value, so after several values the reference holds the
 * function of the last one.
 */
package com.xiaomi.ai.offline.capability;

import com.xiaomi.ai.updatemanager.model.ResourceData;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public final /* synthetic */ class NlpEngine$$ExternalSyntheticLambda8 implements Consumer {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object captured;

    public /* synthetic */ NlpEngine$$ExternalSyntheticLambda8(Object obj, int i) {
        this.classId = i;
        this.captured = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // classId is not consulted; the captured object must be an AtomicReference and each
        // accepted value a ResourceData.
        switch (this.classId) {
            default:
                ((AtomicReference) this.captured).set(((ResourceData) obj).getFunction());
                return;
        }
    }
}
