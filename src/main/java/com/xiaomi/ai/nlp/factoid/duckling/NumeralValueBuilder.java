/*
 * Builds a NumberEntity from a numeral's value and span and carries over its precision.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.duckling.dimension.numeral.NumeralValue;

public class NumeralValueBuilder {
    public static NumberEntity of(NumeralValue n, int startPosition, int endPosition, String raw) {
        NumberEntity e = new NumberEntity(startPosition, endPosition, raw, n.n());
        e.setPrecision(n.precision());
        return e;
    }
}
