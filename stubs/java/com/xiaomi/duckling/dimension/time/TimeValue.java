/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time;

import com.xiaomi.duckling.Types.ResolvedValue;

import scala.Option;
import scala.Tuple2;

/**
 * A resolved time: an instant or an interval, the holiday it names, and simple(): the fields the
 * text gave as "yyyy-MM-ddTHH:mm" with x for the ones it left out, with whether it was an offset.
 */
public final class TimeValue implements ResolvedValue {
    private final Types.SingleTimeValue timeValue;
    private final Option<String> holiday;
    private final Option<String> schema;
    private final Option<Tuple2<String, Object>> simple;

    public TimeValue(Types.SingleTimeValue timeValue, Option<String> holiday, Option<String> schema,
            Option<Tuple2<String, Object>> simple) {
        this.timeValue = timeValue;
        this.holiday = holiday;
        this.schema = schema;
        this.simple = simple;
    }

    public Types.SingleTimeValue timeValue() {
        return timeValue;
    }

    public Option<String> holiday() {
        return holiday;
    }

    public Option<String> schema() {
        return schema;
    }

    public Option<Tuple2<String, Object>> simple() {
        return simple;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeValue && ((TimeValue) o).timeValue.equals(timeValue) && ((TimeValue) o).holiday.equals(holiday);
    }

    @Override
    public int hashCode() {
        return timeValue.hashCode();
    }

    @Override
    public String toString() {
        return "TimeValue(" + timeValue + (holiday.isDefined() ? ", " + holiday.get() : "") + ")";
    }
}
