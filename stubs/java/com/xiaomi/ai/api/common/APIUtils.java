// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.APIUtils: builds messages and reads/writes them as JSON,
// finding a payload class by its "Namespace.Name" (class com.xiaomi.ai.api.<Namespace>$<Name>, namespace "System" in class Sys).
package com.xiaomi.ai.api.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ext.Jdk8Module;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class APIUtils {
    private static final String API_PACKAGE = "com.xiaomi.ai.api.";

    private static final ObjectMapper OBJECT_MAPPER = buildMapper(JsonInclude.Include.NON_ABSENT);
    private static final ObjectMapper OBJECT_MAPPER_ALLOW_NULL = buildMapper(JsonInclude.Include.ALWAYS);

    private static final Map<String, Class<?>> PAYLOADS = new ConcurrentHashMap<>();

    private static ObjectMapper buildMapper(JsonInclude.Include inclusion) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new Jdk8Module());
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
        mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
        mapper.setSerializationInclusion(inclusion);
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        return mapper;
    }

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }

    public static String randomRequestId(boolean withDash) {
        String id = UUID.randomUUID().toString();
        return withDash ? id : id.replace("-", "");
    }

    private static NamespaceName namespaceName(Object payload) {
        NamespaceName name = payload.getClass().getAnnotation(NamespaceName.class);
        if (name == null) {
            throw new IllegalArgumentException("no NamespaceName on " + payload.getClass().getName());
        }
        return name;
    }

    public static <T extends InstructionPayload> Instruction<T> buildInstruction(T payload) {
        NamespaceName name = namespaceName(payload);
        return new Instruction<>(new InstructionHeader(name.namespace(), name.name()).setId(randomRequestId(true)), payload);
    }

    public static <T extends EventPayload> Event<T> buildEvent(T payload) {
        return buildEvent(payload, null, randomRequestId(true));
    }

    public static <T extends EventPayload> Event<T> buildEvent(T payload, List<? extends Context> contexts, String id) {
        NamespaceName name = namespaceName(payload);
        return new Event<>(new EventHeader(name.namespace(), name.name()).setId(id), payload, contexts);
    }

    public static <T extends ContextPayload> Context<T> buildContext(T payload) {
        NamespaceName name = namespaceName(payload);
        return new Context<>(new EventHeader(name.namespace(), name.name()).setId(randomRequestId(true)), payload);
    }

    /**
     * The payload class of "Namespace.Name": the nested class Name of com.xiaomi.ai.api.Namespace
     * (namespace "System" lives in class Sys). A name with no such class gives null.
     */
    public static Class<?> findPayloadClass(String namespace, String name) {
        String key = namespace + "." + name;
        Class<?> found = PAYLOADS.get(key);
        if (found == null) {
            String outer = "System".equals(namespace) ? "Sys" : namespace;
            try {
                found = Class.forName(API_PACKAGE + outer + "$" + name, true, APIUtils.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return null;
            }
            NamespaceName declared = found.getAnnotation(NamespaceName.class);
            if (declared == null || !declared.namespace().equals(namespace) || !declared.name().equals(name)) {
                return null;
            }
            PAYLOADS.put(key, found);
        }
        return found;
    }

    /** A name with no payload class of the right kind (e.g. "System.Pong") reads with a null payload. */
    private static Object readPayload(MessageHeader header, JsonNode payload, Class<?> marker) throws IOException {
        Class<?> type = findPayloadClass(header.getNamespace(), header.getName());
        if (type == null || !marker.isAssignableFrom(type)) {
            return null;
        }
        return OBJECT_MAPPER.treeToValue(payload == null || payload.isNull() ? OBJECT_MAPPER.createObjectNode() : payload, type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Instruction readInstruction(JsonNode node) throws IOException {
        InstructionHeader header = OBJECT_MAPPER.treeToValue(node.get("header"), InstructionHeader.class);
        if (header == null) {
            throw new IOException("instruction without header");
        }
        return new Instruction(header, (InstructionPayload) readPayload(header, node.get("payload"), InstructionPayload.class));
    }

    public static Instruction readInstruction(String json) throws IOException {
        return readInstruction(OBJECT_MAPPER.readTree(json));
    }

    /** An instruction that can't be read gives UncheckedIOException (callers don't catch IOException here). */
    public static List<Instruction<?>> readInstructions(ArrayNode nodes) {
        List<Instruction<?>> result = new ArrayList<>();
        for (JsonNode node : nodes) {
            try {
                result.add(readInstruction(node));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return result;
    }

    public static ArrayNode writeInstructions(List<? extends Instruction<?>> instructions) {
        ArrayNode nodes = OBJECT_MAPPER.createArrayNode();
        for (Instruction<?> instruction : instructions) {
            nodes.add((JsonNode) OBJECT_MAPPER.valueToTree(instruction));
        }
        return nodes;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Context readContext(JsonNode node) throws IOException {
        EventHeader header = OBJECT_MAPPER.treeToValue(node.get("header"), EventHeader.class);
        if (header == null) {
            throw new IOException("context without header");
        }
        return new Context(header, (ContextPayload) readPayload(header, node.get("payload"), ContextPayload.class));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Event readEvent(String json) throws IOException {
        JsonNode node = OBJECT_MAPPER.readTree(json);
        EventHeader header = OBJECT_MAPPER.treeToValue(node.get("header"), EventHeader.class);
        if (header == null) {
            throw new IOException("event without header");
        }
        List<Context> contexts = new ArrayList<>();
        JsonNode contextNodes = node.get("context");
        if (contextNodes != null) {
            for (JsonNode contextNode : contextNodes) {
                contexts.add(readContext(contextNode));
            }
        }
        return new Event(header, (EventPayload) readPayload(header, node.get("payload"), EventPayload.class), contexts);
    }

    public static <T extends JsonNode> T toJsonNode(Object obj) {
        return OBJECT_MAPPER.valueToTree(obj);
    }

    public static String toJsonString(Object obj) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(obj);
    }

    public static String toJsonStringAllowNull(Object obj) throws JsonProcessingException {
        return OBJECT_MAPPER_ALLOW_NULL.writeValueAsString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> type) throws IOException {
        return OBJECT_MAPPER.readValue(json, type);
    }
}
