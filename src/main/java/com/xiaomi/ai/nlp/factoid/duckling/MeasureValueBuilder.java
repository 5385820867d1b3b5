/*
 * Builds a MeasureUnitEntity from a quantity's value, using the quantity's unit as the normalized
 * unit name.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.MeasureUnitEntity;
import com.xiaomi.duckling.dimension.quantity.QuantityValue;

public class MeasureValueBuilder {
    public static MeasureUnitEntity of(QuantityValue q, int startPosition, int endPosition, String raw) {
        MeasureUnitEntity n = new MeasureUnitEntity(startPosition, endPosition, raw, q.v());
        n.setNormUnitName(q.unit());
        return n;
    }
}
