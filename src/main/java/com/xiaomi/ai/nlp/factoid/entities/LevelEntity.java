/*
 * Holds a parsed level number as an entity tagged <Level>. The value is passed twice to
 * NumberBasedEntity, as FractionEntity does.
 */
package com.xiaomi.ai.nlp.factoid.entities;

/**
 * A single value under slot "level".
 */
public class LevelEntity extends NumberBasedEntity {
    private static final String entityTag = "<Level>";

    public LevelEntity(int start, int end, String text, double value) {
        super(start, end, text, value, value, false, false);
        this.setSlot("level");
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }
}
