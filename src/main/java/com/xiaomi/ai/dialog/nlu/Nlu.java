/*
 * Contract predicting a QueryIntention from a query, prior dialog states and a JSON context.
 */
package com.xiaomi.ai.dialog.nlu;

import com.google.gson.JsonObject;
import com.xiaomi.ai.dialog.common.DialogState;
import com.xiaomi.ai.dialog.common.QueryIntention;

import java.util.List;

public interface Nlu {
    QueryIntention predict(String query, List<DialogState> history, JsonObject context);
}
