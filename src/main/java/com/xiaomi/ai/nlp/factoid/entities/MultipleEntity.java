/*
 * A single numeric multiple, never a range, written by the inherited logic under the multiple
 * slot.
 */
package com.xiaomi.ai.nlp.factoid.entities;

public class MultipleEntity extends NumberBasedEntity {
    private static final String entityTag = "<Multiple>";

    public MultipleEntity(int start, int end, String text, double value) {
        super(start, end, text, value, value, false, false);
        this.setSlot("multiple");
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }
}
