/*
 * Builds a TemperatureEntity from a quantity's value and span and copies its unit unchanged.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.TemperatureEntity;
import com.xiaomi.duckling.dimension.quantity.QuantityValue;

public class TemperatureValueBuilder {
    public static TemperatureEntity of(QuantityValue q, int startPosition, int endPosition, String raw) {
        TemperatureEntity n = new TemperatureEntity(startPosition, endPosition, raw, q.v());
        n.setUnit(q.unit());
        return n;
    }
}
