/*
 * Wraps a fraction's n() value and its span into a FractionEntity.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.FractionEntity;
import com.xiaomi.duckling.dimension.numeral.fraction.FractionData;

public class FractionValueBuilder {
    public static FractionEntity of(FractionData d, int startPosition, int endPosition, String raw) {
        FractionEntity e = new FractionEntity(startPosition, endPosition, raw, d.n());
        return e;
    }
}
