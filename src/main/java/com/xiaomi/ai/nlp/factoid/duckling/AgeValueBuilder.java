/*
 * Builds an AgeEntity from a Duckling numeral or interval value, storing the age as a lower and
 * upper bound plus a flag that is false only for a single number. The entity starts with zero
 * bounds, which setValue overwrites according to the value's concrete class. A schema present on
 * the value is then copied over.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.AgeEntity;
import com.xiaomi.duckling.dimension.numeral.DoubleSideIntervalValue;
import com.xiaomi.duckling.dimension.numeral.IntervalValue;
import com.xiaomi.duckling.dimension.numeral.NumeralValue;
import com.xiaomi.duckling.dimension.numeral.OpenIntervalValue;
import com.xiaomi.duckling.dimension.time.enums.IntervalDirection;

import org.apache.commons.lang3.NotImplementedException;

import scala.Option;

public class AgeValueBuilder {
    public static AgeEntity of(IntervalValue value, int begin, int end, String token) {
        AgeEntity entity = new AgeEntity(begin, end, token, 0.0, 0.0, false);

        Option<String> schema;
        if (value instanceof NumeralValue) {
            double n = ((NumeralValue) value).n();
            schema = ((NumeralValue) value).schema();
            entity.setValue(n, n, false);
        } else if (value instanceof DoubleSideIntervalValue) {
            double left = ((DoubleSideIntervalValue) value).left();
            double right = ((DoubleSideIntervalValue) value).right();
            schema = ((DoubleSideIntervalValue) value).schema();
            entity.setValue(left, right, true);
        } else if (value instanceof OpenIntervalValue) {
            IntervalDirection direction = ((OpenIntervalValue) value).direction();
            double start = ((OpenIntervalValue) value).start();
            schema = ((OpenIntervalValue) value).schema();
            // Open intervals fill the missing side with a Double extreme: After gives [start,
            // Double.MAX_VALUE], and any other direction gives [Double.MIN_VALUE, start].
            if (direction == IntervalDirection.After) {
                entity.setValue(start, Double.MAX_VALUE, true);
            } else {
                entity.setValue(Double.MIN_VALUE, start, true);
            }
        } else {
            // Any other IntervalValue subclass is rejected with an exception, so no entity is
            // returned for it.
            throw new NotImplementedException("unhandled class of " + value.getClass());
        }
        if (schema.isDefined() && schema.nonEmpty()) {
            entity.setSchema(Option.apply(schema.get()));
        }
        return entity;
    }
}
