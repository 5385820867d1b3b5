/*
 * Base for entities whose value is a number or a numeric range, written under a slot name that
 * each subclass sets. low and high hold the value, with a single number kept in low.
 * toFactoidValues turns them into a compact string such as 3.0<5.0 for the factoid slots, while
 * toJson writes either the plain value or a low/high object and then lets subclasses append fields
 * through setOtherFields.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class NumberBasedEntity extends Entity {
    private double low;
    private double high;
    private boolean isInt;
    private boolean isRange;
    private String slot;
    private String otherSlot;

    public NumberBasedEntity(int start, int end, String text, double low, double high, boolean isInt, boolean isRange) {
        super(start, end, text);
        this.low = low;
        this.high = high;
        this.isInt = isInt;
        this.isRange = isRange;
    }

    public void setValue(double low, double high, boolean range) {
        this.low = low;
        this.high = high;
        this.isRange = range;
    }

    /**
     * With isInt the value is truncated toward zero, so 2.7 prints as 2; otherwise Java's default
     * text is used, so 3 prints as 3.0, as it does for the four subclasses here, which all pass
     * false.
     */
    private String formatValue(double value) {
        return isInt ? String.valueOf((int) value) : String.valueOf(value);
    }

    @Override
    public List<FactoidEntity> toFactoidEntity() {
        final HashMap<String, String> map = new HashMap<>();
        if (toFactoidValues() != null) {
            map.put(slot, toFactoidValues());
        }
        final FactoidEntity factoidEntity = new FactoidEntity(getStart(), getEnd(), getText(), map, null);
        return Collections.singletonList(factoidEntity);
    }

    protected String toFactoidValues() {
        // Double.MIN_VALUE and Double.MAX_VALUE mark an open lower or upper bound: low MIN_VALUE
        // with high 5 gives <5.0, and both bounds open give null, which makes callers leave the
        // slot out.
        if (isRange) {
            if (low == Double.MIN_VALUE && high == Double.MAX_VALUE) {
                return null;
            } else if (low == Double.MIN_VALUE) {
                return "<" + formatValue(high);
            } else if (high == Double.MAX_VALUE) {
                return ">" + formatValue(low);
            } else {
                return formatValue(low) + "<" + formatValue(high);
            }
        } else {
            // A single value ignores high entirely.
            return formatValue(low);
        }
    }

    @Override
    public JsonObject toJson() {
        JsonObject entityObject = basicJsonFields();
        if (isRange) {
            JsonObject value = new JsonObject();
            value.addProperty("low", formatValue(low));
            value.addProperty("high", formatValue(high));
            entityObject.add(slot, value);
        } else {
            entityObject.addProperty(slot, formatValue(low));
        }
        setOtherFields(entityObject);
        return entityObject;
    }

    protected void setOtherFields(JsonObject entityObject) {

    }

    public double getLow() {
        return low;
    }

    public double getHigh() {
        return high;
    }

    /**
     * Sets low and high to the same value and clears the range flag.
     */
    public void setValue(double value) {
        setValue(value, value, false);
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getSlot() {
        return this.slot;
    }
}
