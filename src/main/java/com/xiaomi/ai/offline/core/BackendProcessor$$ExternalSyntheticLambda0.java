/*
 * Runnable holding two captured objects and a selector, where run casts the objects and calls one
 * static method. Selector 0 passes a BackendProcessor and a Response to the BackendProcessor
 * helper that dispatches TTS data. Any other value passes an AsrController and a byte array to an
 * AsrController method.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.offline.controller.AsrController;
import com.xiaomi.ai.offline.data.Response;

public final class BackendProcessor$$ExternalSyntheticLambda0 implements Runnable {
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;

    public BackendProcessor$$ExternalSyntheticLambda0(Object o, Object o1, int i) {
        $r8$classId = i;
        f$0 = o;
        f$1 = o1;
    }

    @Override
    public final void run() {
        switch ($r8$classId) {
            case 0:
                BackendProcessor.$r8$lambda$UK6dnbFmXTlsEURU6knK_BK4Gg0((BackendProcessor) f$0, (Response) f$1);
                return;
            default:
                AsrController.$r8$lambda$ksOELTpkCfqJVAz_QXylXYdh_nI((AsrController) f$0, (byte[]) f$1);
                return;
        }
    }
}
