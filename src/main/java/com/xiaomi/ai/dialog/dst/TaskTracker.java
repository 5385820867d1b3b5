/*
 * Declares one contract that yields a TaskState from a query, its intention, a domain string,
 * prior dialog states and a JSON context.
 */
package com.xiaomi.ai.dialog.dst;

import com.google.gson.JsonObject;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.QueryIntention;
import com.xiaomi.ai.dialog.common.TaskState;

import java.util.List;

public interface TaskTracker {
    TaskState track(String query, QueryIntention intention, String domain, List<DialogState> history,
                    JsonObject context);
}
