/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral.fraction;

import com.xiaomi.duckling.dimension.Dimension;

public final class Fraction {
    public static final Dimension DIMENSION = new Dimension("fraction");

    private Fraction() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
