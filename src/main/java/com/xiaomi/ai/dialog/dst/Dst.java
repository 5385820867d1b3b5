/*
 * Declares one contract that produces a DialogState from a query, its intention, prior dialog
 * states and a JSON context.
 */
package com.xiaomi.ai.dialog.dst;

import com.google.gson.JsonObject;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.QueryIntention;

import java.util.List;

public interface Dst {
    DialogState track(String query, QueryIntention intention, List<DialogState> history, JsonObject context);
}
