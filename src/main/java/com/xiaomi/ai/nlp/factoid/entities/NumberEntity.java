/*
 * A plain number entity with an optional precision, emitted as a number slot in its factoid form
 * and as value in its JSON form, with precision added to both only when it has been set.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NumberEntity extends Entity {
    private static final String entityTag = "<Number>";
    private double value;
    private String precision;

    public NumberEntity(int start, int end, String text, double value) {
        super(start, end, text);
        this.value = value;
    }

    private String formatValue(double value) {
        // Whole values drop the fraction: 3.0 equals its long cast 3 and prints as 3, while 2.5
        // differs from 2 and stays 2.5.
        long longValue = (long) value;
        return value == longValue ? String.valueOf(longValue) : String.valueOf(value);
    }

    @Override
    public List<FactoidEntity> toFactoidEntity() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("number", formatValue(value));
        // precision stays null until setPrecision is called, so until then the key is left out of
        // both outputs.
        if (StringUtils.isNotBlank(precision)) {
            map.put("precision", precision);
        }
        final FactoidEntity factoidEntity = new FactoidEntity(getStart(), getEnd(), getText(), map, null);
        return Collections.singletonList(factoidEntity);
    }

    @Override
    public JsonObject toJson() {
        JsonObject entityObject = basicJsonFields();
        entityObject.addProperty("value", formatValue(value));
        if (StringUtils.isNotBlank(precision)) {
            entityObject.addProperty("precision", precision);
        }
        return entityObject;
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    public double getValue() {
        return value;
    }

    /**
     * Stored as text so both outputs can write it directly; for example 2 is kept as "2".
     */
    public void setPrecision(int precision) {
        this.precision = String.valueOf(precision);
    }
}
