/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.temperature;

import com.xiaomi.duckling.dimension.Dimension;

public final class Temperature {
    public static final Dimension DIMENSION = new Dimension("temperature");

    private Temperature() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
