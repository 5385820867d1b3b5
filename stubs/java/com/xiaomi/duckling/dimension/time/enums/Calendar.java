/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time.enums;

/** The calendar a time was given in: Solar or Lunar. */
public abstract class Calendar {
    Calendar() {
    }
}
