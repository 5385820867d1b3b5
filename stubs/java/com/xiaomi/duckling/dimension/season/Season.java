/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.season;

import com.xiaomi.duckling.dimension.Dimension;

public final class Season {
    public static final Dimension DIMENSION = new Dimension("season");

    private Season() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
