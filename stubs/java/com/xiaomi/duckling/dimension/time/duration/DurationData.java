/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time.duration;

import com.xiaomi.duckling.Types;
import com.xiaomi.duckling.dimension.time.enums.Grain;

import scala.Option;

/** A length of time: value units of grain (三个半小时 is 210 Minute). */
public final class DurationData implements Types.ResolvedValue {
    private final int value;
    private final Grain grain;
    private final Option<String> schema;

    public DurationData(int value, Grain grain, Option<String> schema) {
        this.value = value;
        this.grain = grain;
        this.schema = schema;
    }

    public int value() {
        return value;
    }

    public Grain grain() {
        return grain;
    }

    public Option<String> schema() {
        return schema;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DurationData && ((DurationData) o).value == value && ((DurationData) o).grain == grain;
    }

    @Override
    public int hashCode() {
        return value * 31 + grain.hashCode();
    }

    @Override
    public String toString() {
        return "DurationData(" + value + " " + grain + ")";
    }
}
