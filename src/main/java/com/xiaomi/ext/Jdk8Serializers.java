/*
 * Lets Jackson serialize com.xiaomi.common.Optional and its subclasses. findReferenceSerializer
 * builds an OptionalSerializer for such reference types. findSerializer returns null for every
 * type, so non-reference lookups fall through to Jackson's other serializers.
 */
package com.xiaomi.ext;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.Serializers;
import com.fasterxml.jackson.databind.type.ReferenceType;
import com.xiaomi.common.Optional;

import java.util.Objects;

public final class Jdk8Serializers extends Serializers.Base {

  @Override
  public final JsonSerializer<?> findReferenceSerializer(
      final SerializationConfig config,
      final ReferenceType type,
      final BeanDescription beanDesc,
      final TypeSerializer contentTypeSerializer, final JsonSerializer<Object> contentSerializer) {
    final Class<?> referencedType = type.getRawClass();
    // isAssignableFrom also matches subclasses of Optional, not only the exact class.
    if (Optional.class.isAssignableFrom(referencedType)) {
      // Static typing applies only when no polymorphic type serializer is given and
      // USE_STATIC_TYPING is enabled. When a type serializer is present, the contents are typed at
      // run time.
      boolean staticTyping = contentTypeSerializer == null &&
          config.isEnabled(MapperFeature.USE_STATIC_TYPING);
      return new OptionalSerializer(type, staticTyping, contentTypeSerializer, contentSerializer);
    }
    return null;  // not a Reference type that we know about
  }


  @Override
  public final JsonSerializer<?> findSerializer(
      final SerializationConfig config, final JavaType type,
      final BeanDescription beanDesc) {
    // A null type fails here with NullPointerException before the lookup is declined.
    Objects.requireNonNull(type);
    return null;
  }
}
