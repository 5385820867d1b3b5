/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.quantity;

import com.xiaomi.duckling.Types;

import scala.Option;

/** An amount with its unit, e.g. 3 元, 60 km/h, 2 季. */
public final class QuantityValue implements Types.ResolvedValue {
    private final double v;
    private final String unit;
    private final Option<String> schema;

    public QuantityValue(double v, String unit, Option<String> schema) {
        this.v = v;
        this.unit = unit;
        this.schema = schema;
    }

    public double v() {
        return v;
    }

    public String unit() {
        return unit;
    }

    public Option<String> schema() {
        return schema;
    }
}
