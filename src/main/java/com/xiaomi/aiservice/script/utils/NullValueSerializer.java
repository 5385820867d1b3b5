/*
 * Makes serialization of any value routed to this serializer fail with a JsonGenerationException
 * that names where in the output the value sits, without writing anything. The value argument is
 * ignored, and both entry points share one path builder.
 */
package com.xiaomi.aiservice.script.utils;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.xiaomi.ai.api.common.Utils;

import java.io.IOException;

public class NullValueSerializer extends StdSerializer<Object> {
	public NullValueSerializer() {
		super(Object.class);
	}

	public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
		throwForNull(jgen);
	}

	public void serializeWithType(Object value, JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
		throwForNull(jgen);
	}

	private void throwForNull(JsonGenerator jgen) throws IOException {
		StringBuilder sb = new StringBuilder();
		JsonStreamContext jsc = jgen.getOutputContext();
		Object object = jsc.getCurrentValue();
		// Walks outward from the innermost output context, prepending each step: a value at index
		// 2 of an array under field items of the root gives [ClassName]/items/[2].
		for (; jsc != null; jsc = jsc.getParent()) {
			String current;
			if (jsc.inRoot()) {
				// Uses the outermost non-null current value seen below the root, because object is
				// updated only after each step's label is built.
				current = "[" + object.getClass().getName() + "]";
			} else {
				if (jsc.inArray())
					current = "/[" + jsc.getCurrentIndex() + "]";
				else
					current = "/" + jsc.getCurrentName();
			}
			sb.insert(0, current);
			if (jsc.getCurrentValue() != null)
				object = jsc.getCurrentValue();
		}
		// Utils.dumpValue receives that value and the builder before the builder's text goes into
		// the message.
		Utils.dumpValue(object, sb);
		throw new JsonGenerationException(String.format("Missing required value: %s", new Object[]{sb.toString()}));
	}
}
