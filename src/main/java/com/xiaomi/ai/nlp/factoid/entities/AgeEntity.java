/*
 * Number-based entity for ages: it fills slot "age", reports the tag "<Age>", and holds an
 * optional schema that starts empty and can be replaced through its setter.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import scala.Option;

public class AgeEntity extends NumberBasedEntity {
  private static final String entityTag = "<Age>";
  private Option<String> schema;

  public AgeEntity(int start, int end, String text, double value, double confidence, boolean target) {
    super(start, end, text, value, confidence, false, target);
    setSlot("age");
    this.schema = Option.empty();
  }

  @Override
  public String getEntityTag() {
    return entityTag;
  }

  public Option<String> getSchema() {
    return schema;
  }

  public void setSchema(Option<String> schema) {
    this.schema = schema;
  }
}
