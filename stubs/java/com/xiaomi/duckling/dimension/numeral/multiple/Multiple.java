/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral.multiple;

import com.xiaomi.duckling.dimension.Dimension;

public final class Multiple {
    public static final Dimension DIMENSION = new Dimension("multiple");

    private Multiple() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
