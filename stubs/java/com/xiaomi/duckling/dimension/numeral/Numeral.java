/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral;

import com.xiaomi.duckling.dimension.Dimension;

public final class Numeral {
    public static final Dimension DIMENSION = new Dimension("numeral");

    private Numeral() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
