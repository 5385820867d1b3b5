/*
 * Contract taking a current intention, a prior intention and dialog history, returning one
 * QueryIntention.
 */
package com.xiaomi.ai.dialog.nlu;

import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.QueryIntention;

import java.util.List;

public interface Merger {
    QueryIntention merge(QueryIntention intention, QueryIntention priorIntention, List<DialogState> history);
}
