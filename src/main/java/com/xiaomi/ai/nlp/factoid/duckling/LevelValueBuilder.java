/*
 * Wraps a numeral's n() value and its span into a LevelEntity.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.LevelEntity;
import com.xiaomi.duckling.dimension.numeral.NumeralValue;

public class LevelValueBuilder {
    public static LevelEntity of(NumeralValue n, int startPosition, int endPosition, String raw) {
        LevelEntity e = new LevelEntity(startPosition, endPosition, raw, n.n());
        return e;
    }
}
