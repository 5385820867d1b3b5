/*
 * Wraps a multiple's n() value and its span into a MultipleEntity.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.MultipleEntity;
import com.xiaomi.duckling.dimension.numeral.multiple.MultipleData;

public class MultipleValueBuilder {
    public static MultipleEntity of(MultipleData d, int startPosition, int endPosition, String raw) {
        MultipleEntity e = new MultipleEntity(startPosition, endPosition, raw, d.n());
        return e;
    }
}
