/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral;

import scala.Option;

public final class NumeralValue implements IntervalValue {
    private final double n;
    private final int precision;
    private final Option<String> schema;

    public NumeralValue(double n, int precision, Option<String> schema) {
        this.n = n;
        this.precision = precision;
        this.schema = schema;
    }

    public double n() {
        return n;
    }

    /** Digits after the decimal point. */
    public int precision() {
        return precision;
    }

    public Option<String> schema() {
        return schema;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumeralValue && ((NumeralValue) o).n == n && ((NumeralValue) o).precision == precision;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(n) * 31 + precision;
    }

    @Override
    public String toString() {
        return "NumeralValue(" + n + ")";
    }
}
