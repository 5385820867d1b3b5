/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time.duration;

import com.xiaomi.duckling.dimension.Dimension;

public final class Duration {
    public static final Dimension DIMENSION = new Dimension("duration");

    private Duration() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
