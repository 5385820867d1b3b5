/*
 * Serializer that never writes output: every call fails with a JsonGenerationException naming the
 * JSON path where it was invoked, followed by a dump of the enclosing value. Plain and type-aware
 * serialization both end here.
 */
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.xiaomi.ai.api.common.Utils;

import java.io.IOException;

class NullValueSerializer extends StdSerializer<Object> {

    /**
     * Walks from the current output context up to the root and prepends one segment per level: a
     * field name for objects, an index for arrays and the bracketed class name at the root. For
     * example, a field name inside element 2 of list items of a Foo gives [Foo]/items/[2]/name.
     */
    private void throwForNull(JsonGenerator gen) throws IOException {
        StringBuilder builder = new StringBuilder();
        JsonStreamContext context = gen.getOutputContext();
        Object rootValue = context.getCurrentValue();
        while (context != null) {
            String currentName = context.inRoot() ?
                    "[" + rootValue.getClass().getName() + "]" :
                    context.inArray() ?
                            "/[" + context.getCurrentIndex() + "]" :
                            "/" + context.getCurrentName();
            builder.insert(0, currentName);
            // Tracks the outermost non-null current value met so far. That value labels the root
            // segment and is passed to Utils.dumpValue.
            if (context.getCurrentValue() != null) {
                rootValue = context.getCurrentValue();
            }
            context = context.getParent();
        }
        Utils.dumpValue(rootValue, builder);
        throw new JsonGenerationException(String.format("Missing required value: %s", builder.toString()));
    }

    protected NullValueSerializer() {
        super(Object.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        throwForNull(gen);
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
        throwForNull(gen);
    }
}
