/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral;

import scala.Option;

public final class DoubleSideIntervalValue implements IntervalValue {
    private final double left;
    private final double right;
    private final Option<String> schema;

    public DoubleSideIntervalValue(double left, double right, Option<String> schema) {
        this.left = left;
        this.right = right;
        this.schema = schema;
    }

    public double left() {
        return left;
    }

    public double right() {
        return right;
    }

    public Option<String> schema() {
        return schema;
    }
}
