/*
 * A NumberBasedEntity for slot "currency" that passes the single amount as both of its value
 * arguments and is tagged "<Currency>".
 */
package com.xiaomi.ai.nlp.factoid.entities;

/**
 * A single value under slot "currency".
 */
public class CurrencyEntity extends NumberBasedEntity {
    private static final String entityTag = "<Currency>";

    public CurrencyEntity(int start, int end, String text, double value) {
        super(start, end, text, value, value, false, false);
        this.setSlot("currency");
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }
}
