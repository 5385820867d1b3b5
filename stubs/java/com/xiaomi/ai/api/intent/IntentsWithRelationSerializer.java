// Stand-in for the maker's spec SDK serializer of IntentsWithRelation (the counterpart of IntentsWithRelationDeSerializer).
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

class IntentsWithRelationSerializer extends StdSerializer<IntentsWithRelation> {
    IntentsWithRelationSerializer() {
        super(IntentsWithRelation.class);
    }

    @Override
    public void serialize(IntentsWithRelation value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        try {
            gen.writeTree(IntentUtils.writeIntentsWithRelation(value));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }
}
