/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time;

public final class TimeOptions {
    private final boolean resetTimeOfDay;
    private final boolean alwaysInFuture;
    private final boolean inheritGrainOfDuration;
    private final boolean parseFourSeasons;

    public TimeOptions(boolean resetTimeOfDay, boolean alwaysInFuture, boolean inheritGrainOfDuration,
            boolean parseFourSeasons) {
        this.resetTimeOfDay = resetTimeOfDay;
        this.alwaysInFuture = alwaysInFuture;
        this.inheritGrainOfDuration = inheritGrainOfDuration;
        this.parseFourSeasons = parseFourSeasons;
    }

    /** Whether a time without a date (八点, 周五, 春节) resolves to its next occurrence. */
    public boolean alwaysInFuture() {
        return alwaysInFuture;
    }
}
