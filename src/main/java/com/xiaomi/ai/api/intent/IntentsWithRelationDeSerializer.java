/*
 * Turns a JSON value into an IntentsWithRelation by reading the whole value as a tree and passing
 * that tree to IntentUtils.readIntentsWithRelation.
 */
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

class IntentsWithRelationDeSerializer extends StdDeserializer<IntentsWithRelation> {
    @Override
    public IntentsWithRelation deserialize(JsonParser jp, DeserializationContext ctx) throws IOException {
        // readTree consumes the entire current value, which leaves the parser positioned after it,
        // as Jackson expects of a deserializer.
        JsonNode node = jp.getCodec().readTree(jp);
        return IntentUtils.readIntentsWithRelation(node);
    }

    protected IntentsWithRelationDeSerializer() {
        super(IntentsWithRelation.class);
    }
}
