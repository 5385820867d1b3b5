/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.rating;

import com.xiaomi.duckling.dimension.Dimension;

public final class Rating {
    public static final Dimension DIMENSION = new Dimension("rating");

    private Rating() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
