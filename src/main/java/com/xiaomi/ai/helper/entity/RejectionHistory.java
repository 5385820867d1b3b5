/*
 * Outcome of the previous turn. predict compares lastQuery with the new query and can accept a
 * repeat. It passes a non-null lastRejectType to the two-round check, which can turn a rejection
 * into exiting continuous dialog.
 */
package com.xiaomi.ai.helper.entity;

public class RejectionHistory {

    /**
     * When the history object itself is null, predict uses an empty previous query and no previous
     * type.
     */
    private String lastQuery;
    private RejectType lastRejectType;

    public RejectionHistory() {
    }

    public RejectionHistory(String lastQuery, RejectType lastRejectType) {
        this.lastQuery = lastQuery;
        this.lastRejectType = lastRejectType;
    }

    public String getLastQuery() {
        return lastQuery;
    }

    public RejectType getLastRejectType() {
        return lastRejectType;
    }

    public void setLastQuery(String lastQuery) {
        this.lastQuery = lastQuery;
    }

    public void setLastRejectType(RejectType lastRejectType) {
        this.lastRejectType = lastRejectType;
    }
}
