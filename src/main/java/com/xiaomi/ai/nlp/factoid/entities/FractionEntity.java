/*
 * Holds a parsed fraction as an entity tagged <Fraction>. The value goes into both value arguments
 * of NumberBasedEntity.
 */
package com.xiaomi.ai.nlp.factoid.entities;

/**
 * A single value under slot "fraction".
 */
public class FractionEntity extends NumberBasedEntity {
    private static final String entityTag = "<Fraction>";

    public FractionEntity(int start, int end, String text, double value) {
        super(start, end, text, value, value, false, false);
        this.setSlot("fraction");
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }
}
