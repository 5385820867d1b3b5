/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension;

public enum EnumeratedDimension {
    Date, Duration, Time, Numeral;

    /** The name Options uses for this dimension, e.g. "time". */
    public String dimensionName() {
        return name().toLowerCase();
    }
}
