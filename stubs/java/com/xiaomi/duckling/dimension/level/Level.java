/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.level;

import com.xiaomi.duckling.dimension.Dimension;

public final class Level {
    public static final Dimension DIMENSION = new Dimension("level");

    private Level() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
