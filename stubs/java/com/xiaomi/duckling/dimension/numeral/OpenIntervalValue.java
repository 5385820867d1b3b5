/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral;

import com.xiaomi.duckling.dimension.time.enums.IntervalDirection;

import scala.Option;

public final class OpenIntervalValue implements IntervalValue {
    private final double start;
    private final IntervalDirection direction;
    private final Option<String> schema;

    public OpenIntervalValue(double start, IntervalDirection direction, Option<String> schema) {
        this.start = start;
        this.direction = direction;
        this.schema = schema;
    }

    public double start() {
        return start;
    }

    public IntervalDirection direction() {
        return direction;
    }

    public Option<String> schema() {
        return schema;
    }
}
