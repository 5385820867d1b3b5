/*
 * Supplies Jackson with a deserializer for com.xiaomi.common.Optional reference types. When
 * Jackson asks for a reference deserializer, it builds an OptionalDeserializer from the type and
 * content handlers Jackson passes in. For every other type it returns null, so Jackson keeps
 * looking in its other deserializer sources.
 */
package com.xiaomi.ext;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.Deserializers;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.type.ReferenceType;
import com.xiaomi.common.Optional;

public final class Jdk8Deserializers extends Deserializers.Base {

  @Override
  public final JsonDeserializer<?> findReferenceDeserializer(
      final ReferenceType referenceType,
      final DeserializationConfig config,
      final BeanDescription beanDesc, final TypeDeserializer contentTypeDeserializer,
      final JsonDeserializer<?> contentDeserializer) {
    if (referenceType.hasRawClass(Optional.class)) {
      // No value instantiator is passed. The content type deserializer and content deserializer
      // come straight from Jackson and can be swapped later through withResolved.
      return new OptionalDeserializer(referenceType, null, contentTypeDeserializer,
          contentDeserializer);
    }
    return null;
  }
}
