/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral.multiple;

import com.xiaomi.duckling.Types;

import scala.Option;

public final class MultipleData implements Types.ResolvedValue {
    private final double n;
    private final Option<String> schema;

    public MultipleData(double n, Option<String> schema) {
        this.n = n;
        this.schema = schema;
    }

    public double n() {
        return n;
    }

    public Option<String> schema() {
        return schema;
    }
}
