/*
 * Makes Jackson treat com.xiaomi.common.Optional as a reference type, so the reference serializer
 * and deserializer lookups apply to it. Types already marked as reference or container types are
 * returned unchanged, as is any other class.
 */
package com.xiaomi.ext;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.ReferenceType;
import com.fasterxml.jackson.databind.type.TypeBindings;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.databind.type.TypeModifier;
import com.xiaomi.common.Optional;

import java.lang.reflect.Type;

public final class Jdk8TypeModifier extends TypeModifier {

  @Override
  public final JavaType modifyType(final JavaType type, final Type jdkType, final TypeBindings bindings,
      final TypeFactory typeFactory) {
    if (type.isReferenceType() || type.isContainerType())
    {
      return type;
    }
    final Class<?> raw = type.getRawClass();
    if ((raw == Optional.class)) {
      // The first type parameter becomes the referenced type, so Optional<String> refers to
      // String. A raw Optional resolves to an unknown type.
      return ReferenceType.upgradeFrom(type, type.containedTypeOrUnknown(0));
    }
    return type;
  }
}
