/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time.enums;

/** Time grains, finest first. */
public enum Grain {
    Second, Minute, Hour, Day, Week, Month, Quarter, Year
}
