/*
 * A rating score or score range under the rating slot. It also holds a scala Option schema that
 * starts empty; the inherited outputs do not write the schema.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import scala.Option;

public class RatingEntity extends NumberBasedEntity {
    private static final String entityTag = "<Rating>";

    private Option<String> schema;

    public RatingEntity(int start, int end, String text, double low, double high, boolean range) {
        super(start, end, text, low, high, false, range);
        this.setSlot("rating");
        this.schema = Option.empty();
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    public Option<String> getSchema() {
        return schema;
    }

    public void setSchema(Option<String> scale) {
        this.schema = scale;
    }
}
