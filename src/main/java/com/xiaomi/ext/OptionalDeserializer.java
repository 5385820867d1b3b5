/*
 * Reads JSON into com.xiaomi.common.Optional values on top of Jackson's ReferenceTypeDeserializer.
 * The base class parses the contents, and this class wraps them with ofNullable or unwraps them
 * with get. getNullValue supplies an empty Optional instead of null.
 */
package com.xiaomi.ext;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.deser.std.ReferenceTypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.xiaomi.common.Optional;

final class OptionalDeserializer extends ReferenceTypeDeserializer {

  private static final long serialVersionUID = 1L;

  public OptionalDeserializer(
      final JavaType fullType, final ValueInstantiator vi,
      final TypeDeserializer typeDeser,
      final JsonDeserializer valueDeser) {
    super(fullType, vi, typeDeser, valueDeser);
  }

  @Override
  public final ReferenceTypeDeserializer withResolved(final TypeDeserializer typeDeser,
      final JsonDeserializer valueDeser) {
    // Keeps the full type and value instantiator and replaces only the content handlers.
    return new OptionalDeserializer(_fullType, _valueInstantiator, typeDeser, valueDeser);
  }

  @Override
  public final Object getReferenced(final Object reference) {
    final Optional<?> ref = (Optional<?>) reference;
    // An empty Optional maps to null contents.
    return ref.isPresent() ? ref.get() : null;
  }

  @Override
  public final Object updateReference(final Object reference, final Object contents) {
    final Optional<?> ref = (Optional<?>) reference;
    // Builds a fresh Optional from the contents instead of returning the reference passed in. Null
    // contents give an empty Optional.
    return Optional.ofNullable(contents);
  }

  @Override
  public final Object getNullValue(DeserializationContext ctxt) throws JsonMappingException {
    return Optional.empty();
  }

  @Override
  public final Object referenceValue(final Object contents) {
    // ofNullable turns null contents into an empty Optional rather than failing.
    return Optional.ofNullable(contents);
  }
}
