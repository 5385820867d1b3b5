/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.currency;

import com.xiaomi.duckling.dimension.Dimension;

public final class Currency {
    public static final Dimension DIMENSION = new Dimension("currency");

    private Currency() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
