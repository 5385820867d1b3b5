/*
 * Extends EdgeIntention with a parsed Semantic and a tmpDialogState; the accessors store and
 * return references with no checks.
 */
package com.xiaomi.ai.domain.phoneCall.common;

import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.edge.common.model.EdgeIntention;

public class EdgePhoneCallIntention extends EdgeIntention {
    /**
     * Held separately from the dialog state exposed by EdgeIntention.getDialogState.
     */
    private DialogState tmpDialogState;
    private Semantic semantic;

    public Semantic getSemantic() {
        return this.semantic;
    }

    public DialogState getTmpDialogState() {
        return this.tmpDialogState;
    }

    public void setSemantic(Semantic semantic) {
        this.semantic = semantic;
    }

    public void setTmpDialogState(DialogState tmpDialogState) {
        this.tmpDialogState = tmpDialogState;
    }
}
