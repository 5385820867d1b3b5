/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.age;

import com.xiaomi.duckling.dimension.Dimension;

public final class Age {
    public static final Dimension DIMENSION = new Dimension("age");

    private Age() {
    }

    public static String name() {
        return DIMENSION.name();
    }
}
