/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time;

import com.xiaomi.duckling.dimension.time.enums.Calendar;

import scala.Option;

/** What the time grammar knew about a time token. */
public final class TimeData {
    private final Option<Calendar> calendar;

    public TimeData(Option<Calendar> calendar) {
        this.calendar = calendar;
    }

    public Option<Calendar> calendar() {
        return calendar;
    }
}
