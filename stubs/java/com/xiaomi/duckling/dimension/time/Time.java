/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time;

import com.xiaomi.duckling.dimension.Dimension;

public final class Time {
    public static final Dimension DIMENSION = new Dimension("time");

    private Time() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
