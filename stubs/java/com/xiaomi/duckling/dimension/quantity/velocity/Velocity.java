/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.quantity.velocity;

import com.xiaomi.duckling.dimension.Dimension;

public final class Velocity {
    public static final Dimension DIMENSION = new Dimension("velocity");

    private Velocity() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
