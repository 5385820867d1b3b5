/*
 * Converts a numeric or interval rating value into a RatingEntity holding a lower bound, an upper
 * bound and an interval flag, and copies the schema when one is present.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.RatingEntity;
import com.xiaomi.duckling.dimension.numeral.DoubleSideIntervalValue;
import com.xiaomi.duckling.dimension.numeral.IntervalValue;
import com.xiaomi.duckling.dimension.numeral.NumeralValue;
import com.xiaomi.duckling.dimension.numeral.OpenIntervalValue;
import com.xiaomi.duckling.dimension.time.enums.IntervalDirection;

import org.apache.commons.lang3.NotImplementedException;

import scala.Option;

public class RatingValueBuilder {
    public static RatingEntity of(IntervalValue intervalValue, int startPosition, int endPosition, String raw) {
        // Placeholder bounds of 0 and 0, which every branch below overwrites or leaves unused by
        // throwing.
        RatingEntity e = new RatingEntity(startPosition, endPosition, raw, 0, 0, false);
        Option<String> schema;

        if (intervalValue instanceof NumeralValue) {
            NumeralValue v = (NumeralValue) intervalValue;
            double value = v.n();
            schema = v.schema();
            // A plain number becomes a degenerate range, for example 4.5 gives [4.5, 4.5], with
            // the interval flag false.
            e.setValue(value, value, false);
        } else if (intervalValue instanceof DoubleSideIntervalValue) {
            DoubleSideIntervalValue v = (DoubleSideIntervalValue) intervalValue;
            double left = v.left();
            double right = v.right();
            schema = v.schema();
            e.setValue(left, right, true);
        } else if (intervalValue instanceof OpenIntervalValue) {
            OpenIntervalValue v = (OpenIntervalValue) intervalValue;
            IntervalDirection direction = v.direction();
            double value = v.start();
            schema = v.schema();
            // An open interval fixes only one bound. After gives [start, Double.MAX_VALUE]. Every
            // other direction keeps start as the upper bound and uses Double.MIN_VALUE as the
            // lower bound.
            if (direction == IntervalDirection.After) {
                e.setValue(value, Double.MAX_VALUE, true);
            } else {
                e.setValue(Double.MIN_VALUE, value, true);
            }
        } else {
            // Any IntervalValue subtype other than the three above fails here instead of producing
            // an entity.
            throw new NotImplementedException("unhandled class of " + intervalValue.getClass());
        }

        if (schema.isDefined() && schema.nonEmpty()) {
            e.setSchema(Option.apply(schema.get()));
        }

        return e;
    }
}
