/*
 * Wraps a Duckling quantity match as a CurrencyEntity holding its span, its token and the
 * quantity's v() value.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.CurrencyEntity;
import com.xiaomi.duckling.dimension.quantity.QuantityValue;

public class CurrencyValueBuilder {
    public static CurrencyEntity of(int begin, int end, String token, QuantityValue value) {
        CurrencyEntity entity = new CurrencyEntity(begin, end, token, value.v());
        return entity;
    }
}
