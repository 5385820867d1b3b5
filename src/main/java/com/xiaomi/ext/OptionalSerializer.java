/*
 * Writes com.xiaomi.common.Optional values through Jackson's ReferenceTypeSerializer, which
 * handles content typing, unwrapping and inclusion rules. This class only tells the base class
 * whether a value is present and what it holds. withResolved and withContentInclusion return new
 * instances, letting Jackson derive per-property variants while this instance stays unchanged.
 */
package com.xiaomi.ext;

import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.ReferenceTypeSerializer;
import com.fasterxml.jackson.databind.type.ReferenceType;
import com.fasterxml.jackson.databind.util.NameTransformer;
import com.xiaomi.common.Optional;

public final class OptionalSerializer
    extends ReferenceTypeSerializer<Optional<?>> {

  private static final long serialVersionUID = 1L;

  /**
   * Used for the first lookup from Jdk8Serializers. The third argument is the content type
   * serializer, and ser may be null until Jackson resolves it.
   */
  @SuppressWarnings("unchecked")
  protected OptionalSerializer(final ReferenceType fullType, final boolean staticTyping,
      final TypeSerializer property, final JsonSerializer<Object> ser) {
    super(fullType, staticTyping, property, ser);
  }


  /**
   * Copy constructor used by the two variant builders below. It carries property-specific handlers
   * and inclusion settings over from base.
   */
  protected OptionalSerializer(
      final OptionalSerializer base, final BeanProperty property,
      final TypeSerializer vts, final JsonSerializer<?> valueSerializer,
      final NameTransformer unwrapper,
      final Object suppressableValue, final boolean suppressNulls) {
    super(base, property, vts, valueSerializer, unwrapper,
        suppressableValue, suppressNulls);
  }

  @Override
  protected final ReferenceTypeSerializer<Optional<?>> withResolved(
      final BeanProperty property,
      final TypeSerializer vts, final JsonSerializer<?> valueSer,
      final NameTransformer unwrapper) {
    // Keeps the current suppression settings and replaces the property, content handlers and
    // unwrapper.
    return new OptionalSerializer(this,
        property, vts, valueSer, unwrapper,
        _suppressableValue, _suppressNulls);
  }


  @Override
  public final ReferenceTypeSerializer<Optional<?>> withContentInclusion(
      final Object suppressableValue,
      final boolean suppressNulls) {
    // Keeps the property, content handlers and unwrapper and replaces only the suppression
    // settings.
    return new OptionalSerializer(this,
        _property, _valueTypeSerializer, _valueSerializer,
        _unwrapper,
        suppressableValue, suppressNulls);
  }

  @Override
  protected final boolean _isValuePresent(final Optional<?> value) {
    return value.isPresent();
  }

  @Override
  protected final Object _getReferenced(final Optional<?> value) {
    // Expects a present value; the if-present variant below returns null for an empty Optional
    // instead.
    return value.get();
  }

  @Override
  protected final Object _getReferencedIfPresent(final Optional<?> value) {
    return value.isPresent() ? value.get() : null;
  }
}
