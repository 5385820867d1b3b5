/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral;

import com.xiaomi.duckling.Types;

/** A number or a range of numbers. */
public interface IntervalValue extends Types.ResolvedValue {
}
