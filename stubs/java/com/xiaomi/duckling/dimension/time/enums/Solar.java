/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time.enums;

public final class Solar extends Calendar {
    public static final Solar INSTANCE = new Solar();

    private Solar() {
    }

    @Override
    public String toString() {
        return "Solar";
    }
}
