/*
 * Chooses between the current and prior intention without using history: the prior wins unless it
 * is null or its domain string is empty.
 */
package com.xiaomi.ai.dialog.nlu;

import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.QueryIntention;

import java.util.List;

public class MultiTurnPriorMerger implements Merger {

    @Override
    public QueryIntention merge(QueryIntention intention, QueryIntention priorIntention,
                                List<DialogState> history) {
        if (priorIntention == null || priorIntention.getDomain().isEmpty()) {
            return intention;
        }

        return priorIntention;
    }
}
