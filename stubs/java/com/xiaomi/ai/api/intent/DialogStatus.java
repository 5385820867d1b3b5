// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.DialogStatus: the dialog status of an intention.
package com.xiaomi.ai.api.intent;

public enum DialogStatus {
    PROCESSING, FINISH, FOLLOWUP, TOPIC_SWITCH, SESSION_FINISH, SKIP_FOLLOWUP, CONTEXT_JUDGE_PAGE_ITEM, CONTEXT_JUDGE
}
