/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time.enums;

public final class Lunar extends Calendar {
    public static final Lunar INSTANCE = new Lunar();

    private Lunar() {
    }

    @Override
    public String toString() {
        return "Lunar";
    }
}
