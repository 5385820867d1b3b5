/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.episode;

import com.xiaomi.duckling.dimension.Dimension;

public final class Episode {
    public static final Dimension DIMENSION = new Dimension("episode");

    private Episode() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
