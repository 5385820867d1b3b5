/*
 * Declares one contract that returns nothing and receives a TaskState together with the query,
 * intention, dialog history and JSON context.
 */
package com.xiaomi.ai.dialog.dst;

import com.google.gson.JsonObject;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.QueryIntention;
import com.xiaomi.ai.dialog.common.TaskState;

import java.util.List;

public interface SlotTracker {
    void track(String query, QueryIntention intention, List<DialogState> history, JsonObject context,
               TaskState state);
}
