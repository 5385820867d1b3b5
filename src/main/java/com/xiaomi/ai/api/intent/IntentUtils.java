/*
 * Converts intent data (intentions, slots, dialog tasks and the relations that chain intentions)
 * to and from Jackson trees and strings, and builds slot metadata by reflecting over entity
 * classes. Class lookup goes through an ApiNameMapping instance created by name in the static
 * initializer. Most read and write helpers find a class by a string key and invoke its static read
 * or write method. Two shared ObjectMappers differ only in how nulls are written. Relations nest:
 * a SelfRelation wraps one intention, an OrRelation groups SelfRelations, and an AndThenRelation
 * sequences any relations; reading resolves relation ids against the intentions read just before.
 */
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.xiaomi.ai.api.intent.DialogTask.DialogAction;
import com.xiaomi.ai.api.intent.DialogTask.ErrorType;
import com.xiaomi.ai.api.intent.action.ActionName;
import com.xiaomi.ai.api.intent.action.EntityName;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;
import com.xiaomi.ext.Jdk8Module;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntentUtils {
    /**
     * Default mapper used by almost every helper in this class; built with the NullValueSerializer
     * installed on its serializer provider.
     */
    public static ObjectMapper objectMapper = buildObjectMapper(false);

    /**
     * Same configuration as objectMapper but without the NullValueSerializer, so nulls go through
     * the provider's default null handling.
     */
    public static ObjectMapper objectMapperAllowNull = buildObjectMapper(true);

    /**
     * Resolves string keys such as "IntentionEntity.X", "Enum.X" or a bare class name to classes;
     * assigned once in the static block below and then only read.
     */
    private static ApiNameMapping mapping;

    static {
        // The class is loaded by name at runtime. Any failure (not found, not an ApiNameMapping,
        // no usable no-arg constructor) is rethrown as IllegalStateException, which fails class
        // initialization, so the first use of IntentUtils throws instead of running with a null
        // mapping.
        try {
            mapping = (ApiNameMapping) IntentUtils.class.getClassLoader()
                    .loadClass("com.xiaomi.ai.api.intent.AIApiNameMapping")
                    .newInstance();
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both mappers come from here. With allowNull false a NullValueSerializer replaces the default
     * null output. All auto-detection is switched off and then re-enabled only for creators, so
     * only explicitly annotated properties are read or written.
     */
    private static ObjectMapper buildObjectMapper(boolean allowNull) {
        DefaultSerializerProvider.Impl serializerProvider = new DefaultSerializerProvider.Impl();
        if (!allowNull) {
            serializerProvider.setNullValueSerializer(new NullValueSerializer());
        }

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setSerializerProvider(serializerProvider);
        objectMapper.setVisibility(PropertyAccessor.NONE, JsonAutoDetect.Visibility.NONE);
        objectMapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
        // ALWAYS is only the global default; the per-type overrides below exclude null or absent
        // Optional, List, Set and Map properties.
        objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
        // Unknown JSON properties are ignored on read, and unknown enum strings map to the enum's
        // declared default value instead of failing.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        objectMapper.registerModule(new Jdk8Module());
        objectMapper.configOverride(Optional.class).setInclude(JsonInclude.Value
                .construct(JsonInclude.Include.NON_ABSENT, JsonInclude.Include.NON_ABSENT));
        objectMapper.configOverride(List.class)
                .setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_ABSENT,
                        JsonInclude.Include.NON_ABSENT));
        objectMapper.configOverride(Set.class)
                .setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_ABSENT,
                        JsonInclude.Include.NON_ABSENT));
        objectMapper.configOverride(Map.class)
                .setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_ABSENT,
                        JsonInclude.Include.NON_ABSENT));
        return objectMapper;
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * T is chosen by the caller and the result is cast unchecked, so assigning an array result to
     * an ObjectNode fails with ClassCastException at the call site.
     */
    public static <T extends JsonNode> T toJsonNode(Object obj) {
        return objectMapper.valueToTree(obj);
    }

    public static <T extends JsonNode> T toJsonNodeAllowNull(Object obj) {
        return objectMapperAllowNull.valueToTree(obj);
    }

    public static <T> T fromJsonNode(JsonNode node, Class<T> toClass) throws JsonProcessingException {
        return objectMapper.treeToValue(node, toClass);
    }

    public static String toJsonString(Object obj) throws JsonProcessingException {
        return objectMapper.writeValueAsString(obj);
    }

    public static String toJsonString(Object obj, boolean pretty) throws JsonProcessingException {
        return toJsonStringImpl(objectMapper, obj, pretty);
    }

    public static String toJsonStringAllowNull(Object obj) throws JsonProcessingException {
        return objectMapperAllowNull.writeValueAsString(obj);
    }

    public static String toJsonStringAllowNull(Object obj, boolean pretty) throws JsonProcessingException {
        return toJsonStringImpl(objectMapperAllowNull, obj, pretty);
    }

    /**
     * writer(INDENT_OUTPUT) makes a separate writer, so pretty printing never changes the
     * configuration of the shared mapper passed in.
     */
    private static String toJsonStringImpl(ObjectMapper objectMapper, Object obj, boolean pretty) throws JsonProcessingException {
        if (pretty) {
            return objectMapper.writer(SerializationFeature.INDENT_OUTPUT).writeValueAsString(obj);
        } else {
            return objectMapper.writeValueAsString(obj);
        }
    }

    public static <T> T fromJsonString(String jsonStr, Class<T> toClass) throws IOException {
        return objectMapper.readValue(jsonStr, toClass);
    }

    /**
     * Values of this kind are written as their toString text; readSlot parses them back through
     * the value type's static read(String).
     */
    private static <T extends GeneralType<?>> String writeMiai(T domain) {
        return domain.toString();
    }

    /**
     * Linear search that returns the first intention with an equal id, or null when none matches;
     * an intention with a null id makes this throw NullPointerException.
     */
    private static Intention find(List<Intention> intents, String id) {
        for (Intention intent : intents) {
            if (intent.getId().equals(id)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Joins with dots: ("a","b","c") gives "a.b.c", a single name is returned unchanged, and no
     * names gives an empty string.
     */
    private static String combine(String... names) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.length; ++i) {
            if (i != 0) {
                builder.append(".");
            }
            builder.append(names[i]);
        }

        return builder.toString();
    }

    // Keeps the fields prefixed with "name." and strips that prefix.
    public static JsonNode readWrapName(JsonNode node, String name) {
        // Example with name "x": key "x.y.z" becomes "y.z", while "x" and "xy.z" are skipped. This
        // undoes writeWrapName.
        ObjectNode result = objectMapper.createObjectNode();
        Iterator<Map.Entry<String, JsonNode>> iterator = node.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            if (!entry.getKey().startsWith(name + ".")) {
                continue;
            }

            result.put(entry.getKey().substring(name.length() + 1), entry.getValue());
        }

        return result;
    }

    /**
     * Prefixes every top-level key with name and a dot, so {"a":1} with name "Foo" becomes
     * {"Foo.a":1}; nested objects are not touched.
     */
    public static JsonNode writeWrapName(JsonNode node, String name) {
        ObjectNode result = objectMapper.createObjectNode();
        Iterator<Map.Entry<String, JsonNode>> iterator = node.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            result.put(combine(name, entry.getKey()), entry.getValue());
        }

        return result;
    }

    /**
     * Recursively inlines nested AndThenRelations, so andThen(a, andThen(b, c)) holds [a, b, c];
     * every other relation kind, OrRelation included, stays a single element.
     */
    private static List<IntentsWithRelation> flatten(IntentsWithRelation... relations) {
        List<IntentsWithRelation> result = new ArrayList<>();
        for (IntentsWithRelation relation : relations) {
            if (relation instanceof AndThenRelation) {
                result.addAll(flatten(((AndThenRelation) relation).getRelations()));
            } else {
                result.add(relation);
            }
        }

        return result;
    }

    public static AndThenRelation andThen(IntentsWithRelation... intents) {
        return new AndThenRelation(flatten(intents));
    }

    /**
     * Returns empty for non-enum types; otherwise returns the toString text of each constant in
     * declaration order, which differs from name() wherever an enum overrides toString.
     */
    private static Optional<List<String>> getEnumValues(Class classType) throws ClassNotFoundException {
        if (!Enum.class.isAssignableFrom(classType)) {
            return Optional.empty();
        }

        List<String> result = new ArrayList<>();
        Class<?> clazz = Class.forName(classType.getName());
        Object[] objectArray = clazz.getEnumConstants();
        for (Object object : objectArray) {
            result.add(object.toString());
        }
        return Optional.of(result);
    }

    /**
     * Three cases: an enum type becomes "enum" with its constants as values; a GeneralType
     * subclass Foo becomes the prefixed "Foo" type name with values taken from the first
     * enum-typed declared field in reflection order, if any; anything else becomes its simple
     * name, such as "String".
     */
    private static void setTypeInfo(SlotInfo slotInfo, Class classType) throws ClassNotFoundException {
        if (Enum.class.isAssignableFrom(classType)) {
            slotInfo.setType("enum")
                    .setValues(getEnumValues(classType));
        } else if (GeneralType.class.isAssignableFrom(classType)) {
            slotInfo.setType("Miai." + classType.getSimpleName());
            // Only the first enum field counts; break stops the search so later enum fields never
            // replace its values.
            for (Field field : classType.getDeclaredFields()) {
                if (Enum.class.isAssignableFrom(field.getType())) {
                    slotInfo.setValues(getEnumValues(field.getType()));
                    break;
                }
            }
        } else {
            slotInfo.setType(classType.getSimpleName());
        }
    }

    /**
     * Only fields typed Slot<X> (marked required) or Optional<Slot<X>> (marked optional) yield
     * entries; every other field is skipped. A parameterized X is reduced to its raw class, so
     * Slot<List<String>> reports List.
     */
    private static List<SlotInfo> getSlotsInfo(Class classType) throws ClassNotFoundException {
        List<SlotInfo> slotsInfo = new ArrayList<>();
        for (Field field : classType.getDeclaredFields()) {
            SlotInfo slotInfo = new SlotInfo();
            slotInfo.setName(field.getName());
            if (Slot.class.isAssignableFrom(field.getType())) {
                slotInfo.setRequired(true);
                // Requires the field to be declared with a type argument; a raw Slot field cannot
                // be cast to ParameterizedType.
                Type fieldType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                if (fieldType instanceof ParameterizedType) {
                    setTypeInfo(slotInfo, (Class) ((ParameterizedType) fieldType).getRawType());
                } else {
                    setTypeInfo(slotInfo, (Class) fieldType);
                }
            } else if (Optional.class.isAssignableFrom(field.getType())) {
                // Expects the Optional's argument itself to be parameterized, as in
                // Optional<Slot<X>>; only a Slot argument produces an entry.
                if (Slot.class.isAssignableFrom((Class) ((ParameterizedType) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]).getRawType())) {
                    slotInfo.setRequired(false);
                    Type fieldType = ((ParameterizedType) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]).getActualTypeArguments()[0];
                    if (fieldType instanceof ParameterizedType) {
                        setTypeInfo(slotInfo, (Class) ((ParameterizedType) fieldType).getRawType());
                    } else {
                        setTypeInfo(slotInfo, (Class) fieldType);
                    }
                } else {
                    continue;
                }
            } else {
                continue;
            }
            slotsInfo.add(slotInfo);
        }

        return slotsInfo;
    }

    /**
     * Builds one IntentInfo per registered ActionName. slots() re-parses the action's string form
     * and looks it up again, so its IllegalArgumentException propagates if that lookup fails.
     */
    public static List<IntentInfo> intents() throws ClassNotFoundException {
        List<IntentInfo> infos = new ArrayList<>();
        for (ActionName actionName : ActionFormatRegistry.intentFormatCache.values()) {
            IntentInfo intentInfo = new IntentInfo();
            intentInfo.setName(actionName.intentName())
                    .setCategory(actionName.getCategory())
                    .setSubCategory(actionName.getSubCategory())
                    .setSlotsInfo(slots(actionName.toString()));
            infos.add(intentInfo);
        }

        return infos;
    }

    /**
     * Each (slotKey, entity) pair adds two groups of names. With key "k", entity "E", prop "p" and
     * fields "f" and "g", the class "E.p" contributes "k.p.f", and the class "IntentionEntity.E"
     * contributes "k.g". The prop group is added first and only when a prop is present.
     */
    public static List<SlotInfo> slots(String intent) throws ClassNotFoundException {
        Optional<ActionName> actionNameOpt = ActionFormatRegistry.findActionName(ActionName.newInstance(intent).intentName());
        if (!actionNameOpt.isPresent()) {
            // Raised when the parsed intent name has no registered ActionName.
            throw new IllegalArgumentException("intention name is illegal.");
        }
        ActionName actionName = actionNameOpt.get();
        List<SlotInfo> slotsInfo = new ArrayList<>();
        for (Pair<String, EntityName> slotEntry : actionName.getEntities()) {
            String slotKey = slotEntry.left;
            EntityName entityName = slotEntry.right;

            if (entityName.getProp().isPresent()) {
                for (SlotInfo slotInfo : getSlotsInfo(mapping.findClass(combine(entityName.getName(), entityName.getProp().get())))) {
                    slotInfo.setName(combine(slotKey, entityName.getProp().get(), slotInfo.getName()));
                    slotsInfo.add(slotInfo);
                }
            }

            Class intentionEntity = mapping.findClass(combine("IntentionEntity", entityName.getName()));
            for (SlotInfo slotInfo : getSlotsInfo(intentionEntity)) {
                slotInfo.setName(combine(slotKey, slotInfo.getName()));
                slotsInfo.add(slotInfo);
            }
            intentionEntity.getDeclaredFields();
        }
        return slotsInfo;
    }

    /**
     * Looks up the class "IntentionEntity.<entity name>" and invokes its static read(JsonNode,
     * Optional), passing the entity's prop. T is not checked at runtime, and exceptions thrown
     * inside read arrive wrapped in InvocationTargetException.
     */
    public static <T extends EntityType> IntentionEntity<T, general> readIntentionEntity(JsonNode node, EntityName entity) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method methodRead = mapping.findClass("IntentionEntity." + entity.getName())
                .getDeclaredMethod("read", JsonNode.class, Optional.class);
        return (IntentionEntity<T, general>) methodRead.invoke(null, node, entity.getProp());
    }

    /**
     * The key comes from the runtime class's simple name, and that class must declare a static
     * write method taking its own type.
     */
    public static JsonNode writeIntentionEntity(IntentionEntity<?, ?> entity) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String clz = entity.getClass().getSimpleName();
        Class<?> clzz = mapping.findClass("IntentionEntity." + clz);
        Method writeEntityType = clzz.getDeclaredMethod("write", clzz);
        return (JsonNode) writeEntityType.invoke(null, entity);
    }

    /**
     * The action class is keyed by actionName.getAction() and must declare a static read(JsonNode,
     * ActionName).
     */
    public static IntentionAction readAction(JsonNode node, ActionName actionName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method readAction = mapping.findClass(actionName.getAction())
                .getDeclaredMethod("read", JsonNode.class, ActionName.class);
        return (IntentionAction) readAction.invoke(null, node, actionName);
    }

    /**
     * Unlike writeIntentionEntity, the key is the bare simple class name with no prefix.
     */
    public static JsonNode writeAction(IntentionAction action) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        String clz = action.getClass().getSimpleName();
        Class<?> clzz = mapping.findClass(clz);
        Method writeEntityType = clzz.getDeclaredMethod("write", clzz);
        return (JsonNode) writeEntityType.invoke(null, action);
    }

    /**
     * The mapping key is the canonical name with its leading lowercase package part removed. For a
     * nested class Bar in class Foo this gives "Foo.Bar". The written object's keys are then
     * prefixed with the simple name, so {"x":...} becomes {"Bar.x":...}.
     */
    public static <T extends EntityType> JsonNode writeEntityType(T param) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        int i = 0;
        String clzName = param.getClass().getCanonicalName();
        // Skip the lowercase package prefix up to the first uppercase letter; no uppercase means start at 0.
        for (i = 0; i < clzName.length(); ++i) {
            if (clzName.charAt(i) >= 'A' && clzName.charAt(i) <= 'Z') {
                break;
            }
        }
        if (i >= clzName.length()) {
            i = 0;
        }

        // The lowercase class general in this package contains no uppercase letter, so without
        // this step its key would be the full canonical name rather than "general".
        if (clzName.equals("com.xiaomi.ai.api.intent.general")) {
            clzName = "general";
        }
        Class<?> clz = mapping.findClass(clzName.substring(i));
        Method writeEntityType = clz.getDeclaredMethod("write", clz);
        return writeWrapName((JsonNode) writeEntityType.invoke(null, param), param.getClass().getSimpleName());
    }

    /**
     * Merges the slots into one: values are concatenated in order, resolutions are merged and set
     * only when some exist, and the relation and expression are set. Each operand's text is its
     * expression if present, otherwise value().toString().
     */
    private static <T> Slot<T> relationApply(ValueRelation relation, List<Slot<T>> slots) {
        String values = "";
        // A single negated slot x gives "!x". If that slot already carries a relation, its
        // expression is wrapped first: "!(e)".
        if (relation == ValueRelation.not && slots.size() == 1) {
            Slot slot0 = slots.get(0);
            String expr;
            if (slot0.getExpression().isPresent()) {
                expr = (String) slot0.getExpression().get();
            } else {
                expr = slot0.value().toString();
            }

            if (slot0.getRelation().isPresent()) {
                values = String.format("!(%s)", expr);
            } else {
                values = String.format("!%s", expr);
            }
        } else if (relation == ValueRelation.not) {
            for (int i = 0; i < slots.size(); ++i) {
                Slot slot = slots.get(i);
                if (i != 0) {
                    values = String.format("%s&", values);
                }

                String expr;
                if (slot.getExpression().isPresent()) {
                    expr = (String) slot.getExpression().get();
                } else {
                    expr = slot.value().toString();
                }

                values = String.format("%s%s", values, expr);
            }
        } else {
            for (int i = 0; i < slots.size(); ++i) {
                Slot slot = slots.get(i);
                if (i != 0) {
                    values = String.format("%s%s", values, relation.getName());
                }

                String expr;
                if (slot.getExpression().isPresent()) {
                    expr = (String) slot.getExpression().get();
                } else {
                    expr = slot.value().toString();
                }

                if (slot.getRelation().isPresent() && slot.getRelation().get() != ValueRelation.not) {
                    expr = String.format("(%s)", expr);
                }

                values = String.format("%s%s", values, expr);
            }
        }

        List<T> vlist = new ArrayList<>();
        List<Resolution> rlist = new ArrayList<>();
        for (Slot<T> slot : slots) {
            vlist.addAll(slot.getValues());
            if (slot.getResolution().isPresent()) {
                rlist.addAll(slot.getResolution().get());
            }
        }

        Slot<T> slot = new Slot<>(vlist);
        if (!rlist.isEmpty()) {
            slot.setResolution(Optional.of(rlist));
        }

        slot.setRelation(Optional.of(relation));
        slot.setExpression(Optional.of(values));
        return slot;
    }

    public static <T> Slot<T> or(Slot<T>... slots) {
        return relationApply(ValueRelation.or, Arrays.asList(slots));
    }

    public static <T> Slot<T> and(Slot<T>... slots) {
        return relationApply(ValueRelation.and, Arrays.asList(slots));
    }

    public static <T> Slot<T> not(Slot<T>... slots) {
        return relationApply(ValueRelation.not, Arrays.asList(slots));
    }

    /**
     * SelfRelations are kept and OrRelations are spliced in flat, so or(a, or(b, c)) holds [a, b,
     * c]. Any other kind, such as an AndThenRelation, is rejected.
     */
    public static OrRelation or(IntentsWithRelation... intents) {
        List<SelfRelation> result = new ArrayList<>();
        for (IntentsWithRelation intent : intents) {
            if (intent instanceof SelfRelation) {
                result.add((SelfRelation) intent);
            } else if (intent instanceof OrRelation) {
                result.addAll(((OrRelation) intent).getSelfRelations());
            } else {
                throw new IllegalArgumentException("or relation only connect self relations.");
            }
        }

        return new OrRelation(result);
    }

    /**
     * The decoding of "values" depends on the type. If the mapping knows the GeneralType-prefixed
     * or "Enum." key for its simple name, each string is parsed by the type's own static
     * read(String). Otherwise a DomainType binds each element to the type, and any other type is
     * bound to a plain List of Jackson's default element types.
     */
    public static <T> Slot<T> readSlot(JsonNode node, Class<?> type) throws JsonProcessingException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Slot<T> slot;
        String entityName = type.getSimpleName();
        Class<?> specifyClass = mapping.findClass("Miai." + entityName);
        if (specifyClass == null) {
            specifyClass = mapping.findClass("Enum." + entityName);
        }

        if (specifyClass != null) {
            ArrayList<T> values = new ArrayList<>();
            List<String> valueNodes = fromJsonNode(node.get("values"), List.class);
            for (String valueNode : valueNodes) {
                Method methodRead = type.getDeclaredMethod("read", String.class);
                T value = (T) methodRead.invoke(null, valueNode);
                values.add(value);
            }
            slot = new Slot<>(values);
        } else if (DomainType.class.isAssignableFrom(type)) {
            ArrayList<T> values = new ArrayList<>();
            Iterator<JsonNode> field = node.get("values").elements();
            while (field.hasNext()) {
                T value = (T) fromJsonNode(field.next(), type);
                values.add(value);
            }
            slot = new Slot<>(values);
        } else {
            slot = new Slot<>(fromJsonNode(node.get("values"), List.class));
        }

        // The optional keys are read only when present. Resolution is set only when non-empty, and
        // a relation text that find maps to null leaves the relation empty.
        if (node.has("resolution")) {
            ArrayList<Resolution> resolutions = new ArrayList<>();
            Iterator<JsonNode> field = node.get("resolution").elements();
            while (field.hasNext()) {
                Resolution resolution = fromJsonNode(field.next(), Resolution.class);
                resolutions.add(resolution);
            }
            if (!resolutions.isEmpty()) {
                slot.setResolution(Optional.of(resolutions));
            }
        }

        if (node.has("relation")) {
            slot.setRelation(Optional.ofNullable(ValueRelation.find(node.get("relation").asText())));
        }

        if (node.has("expression")) {
            slot.setExpression(Optional.of(fromJsonNode(node.get("expression"), String.class)));
        }

        if (node.has("scores")) {
            slot.setScores(Optional.of(fromJsonNode(node.get("scores"), List.class)));
        }

        if (node.has("hits")) {
            slot.setHits(Optional.of(fromJsonNode(node.get("hits"), Integer.class)));
        }

        return slot;
    }

    /**
     * The value encoding is chosen by slot.value() alone, and the remaining values are cast to the
     * same kind. GeneralType values are written as strings, which readSlot's parse path expects.
     * Enums with an "Enum." mapping go through that class's static write, and everything else goes
     * through Jackson.
     */
    public static <T> ObjectNode writeSlot(Slot<T> slot) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        ObjectNode slotObject = objectMapper.createObjectNode();
        if (slot.value() instanceof GeneralType) {
            ArrayNode values = objectMapper.createArrayNode();
            for (GeneralType<?> value : (List<GeneralType<?>>) slot.getValues()) {
                values.add(writeMiai(value));
            }
            slotObject.put("values", values);
        } else if (slot.value() instanceof Enum) {
            Class<?> specifyClass = mapping.findClass("Enum." + slot.value().getClass().getSimpleName());
            if (specifyClass != null) {
                ArrayNode values = objectMapper.createArrayNode();
                List<T> tList = slot.getValues();
                for (T value : tList) {
                    Method methodWrite = specifyClass.getDeclaredMethod("write", specifyClass);
                    values.add((JsonNode) (methodWrite.invoke(null, value)));
                }
                slotObject.put("values", values);
            } else {
                slotObject.put("values", toJsonNode(slot.getValues()));
            }
        } else {
            slotObject.put("values", toJsonNode(slot.getValues()));
        }

        if (slot.getResolution().isPresent()) {
            slotObject.put("resolution", toJsonNode(slot.getResolution()));
        }

        if (slot.getRelation().isPresent()) {
            // The relation is written by name, matching the ValueRelation.find lookup in readSlot.
            slotObject.put("relation", toJsonNode(slot.getRelation().get().getName()));
        }

        if (slot.getExpression().isPresent()) {
            slotObject.put("expression", toJsonNode(slot.getExpression()));
        }

        if (slot.getScores().isPresent()) {
            slotObject.put("scores", toJsonNode(slot.getScores()));
        }

        if (slot.getHits().isPresent()) {
            slotObject.put("hits", toJsonNode(slot.getHits()));
        }
        return slotObject;
    }

    /**
     * Slots stay a raw JsonNode and focus_slots a raw List, so a task read here is written back by
     * writeDialogTask's JsonNode branch unchanged.
     */
    public static DialogTask readDialogTask(JsonNode node) throws JsonProcessingException {
        String name = fromJsonNode(node.get("name"), String.class);
        DialogAction action = fromJsonNode(node.get("action"), DialogAction.class);

        DialogTask dialogTask = new DialogTask(name, action);
        if (node.has("error_type")) {
            dialogTask.setError_type(Optional.ofNullable(fromJsonNode(node.get("error_type"), ErrorType.class)));
        }

        if (node.has("slots")) {
            dialogTask.setSlots(fromJsonNode(node.get("slots"), JsonNode.class));
        }

        if (node.has("focus_slots")) {
            dialogTask.setFocus_slots(fromJsonNode(node.get("focus_slots"), List.class));
        }
        return dialogTask;
    }

    public static JsonNode writeDialogTask(DialogTask task) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode slotsNode = objectMapper.createObjectNode();
        slotsNode.put("name", toJsonNode(task.getName()));
        slotsNode.put("action", toJsonNode(task.getAction()));
        // Slots that are not a JsonNode must be an EntityType; they are written with their keys
        // prefixed by the class's simple name.
        if (task.getSlots() instanceof JsonNode) {
            slotsNode.put("slots", (JsonNode) task.getSlots());
        } else {
            slotsNode.put("slots", writeEntityType((EntityType) task.getSlots()));
        }

        if (task.getError_type().isPresent()) {
            slotsNode.put("error_type", toJsonNode(task.getError_type().get()));
        }

        slotsNode.put("focus_slots", toJsonNode(task.getFocus_slots()));
        return slotsNode;
    }

    /**
     * Slots are taken either as an existing JsonNode (as readIntention leaves them) or as an
     * IntentionAction written by writeAction when the intent name is registered. Each slot object
     * is then stamped with a "name" field equal to its key.
     */
    public static <S> JsonNode writeIntention(Intention<S> intention) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode intentionNode = objectMapper.createObjectNode();
        intentionNode.put("id", toJsonNode(intention.getId()));
        intentionNode.put("name", toJsonNode(intention.getName()));
        intentionNode.put("category", toJsonNode(intention.getCategory()));
        intentionNode.put("sub_category", toJsonNode(intention.getSubCategory()));
        intentionNode.put("info", toJsonNode(intention.getInfo()));
        if (intention.getTask().isPresent()) {
            intentionNode.put("task", intention.getTask().get());
        }

        ObjectNode slotsNode;
        if (intention.getSlots() instanceof JsonNode) {
            // The slot tree is reused rather than copied, so the loop below also adds "name"
            // fields to the intention's own stored node. Each slot value must be an object node.
            slotsNode = (ObjectNode) intention.getSlots();
        } else if (ActionFormatRegistry.findActionName(intention.getName()).isPresent()) {
            Object action = intention.getSlots();
            slotsNode = (ObjectNode) writeAction((IntentionAction) action);
        } else {
            throw new IllegalArgumentException(String.format("intent %s is not supported to write.", intention.getName()));
        }
        Iterator<Map.Entry<String, JsonNode>> iterator = slotsNode.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            String key = entry.getKey();
            ObjectNode slot = (ObjectNode) entry.getValue();
            slot.put("name", entry.getKey());
            // Re-putting an existing key only replaces its value, so the running fields() iterator
            // stays valid; adding a new key here would be a structural change.
            slotsNode.put(key, slot);
        }

        intentionNode.put("slots", slotsNode);
        return intentionNode;
    }

    /**
     * All intentions are read before the relation so that the relation's ids can be resolved
     * against them through find.
     */
    public static IntentsWithRelation readIntentsWithRelation(JsonNode node) throws JsonProcessingException {
        JsonNode relationNode = node.get("relation");
        Iterator<JsonNode> intentNode = node.get("intentions").elements();
        List<Intention> intents = new ArrayList<>();
        while (intentNode.hasNext()) {
            JsonNode _node = intentNode.next();
            intents.add(readIntention(_node));
        }

        return readRelation(relationNode, intents);
    }

    public static <S> Intention<S> readIntention(String jsonStr) throws IOException {
        return readIntention(getObjectMapper().readTree(jsonStr));
    }

    public static IntentsWithRelation readIntentsWithRelation(String jsonStr) throws IOException {
        return readIntentsWithRelation(getObjectMapper().readTree(jsonStr));
    }

    /**
     * Slots and task are kept as raw JsonNodes; turning slots into typed objects is left to the
     * mapped read methods.
     */
    public static <S> Intention<S> readIntention(JsonNode node) throws JsonProcessingException {
        String id = fromJsonNode(node.get("id"), String.class);
        String name = fromJsonNode(node.get("name"), String.class);
        JsonNode slotsNode = fromJsonNode(node.get("slots"), JsonNode.class);
        String category = fromJsonNode(node.get("category"), String.class);
        String sub_category = fromJsonNode(node.get("sub_category"), String.class);
        IntentionInfo info = fromJsonNode(node.get("info"), IntentionInfo.class);

        Intention<S> intention = new Intention<>(name, info, slotsNode, category, sub_category, id);
        if (node.has("task")) {
            intention.setTask(Optional.ofNullable(node.get("task")));
        }

        return intention;
    }

    /**
     * Intentions are written in full under "intentions", while the relation refers to them only by
     * id under "relation".
     */
    public static JsonNode writeIntentsWithRelation(IntentsWithRelation intentsWithRelation) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode node = objectMapper.createObjectNode();
        ArrayNode arrayNode = objectMapper.createArrayNode();
        for (Intention intention : intentsWithRelation.intents()) {
            arrayNode.add(writeIntention(intention));
        }

        node.put("intentions", arrayNode);
        node.put("relation", writeRelation(intentsWithRelation));
        return node;
    }

    /**
     * Output shapes: {"intent":"a"}, {"or":[{"intent":"a"},{"intent":"b"}]} and {"andthen":[...]},
     * where andthen elements may be any of these shapes.
     */
    protected static JsonNode writeRelation(IntentsWithRelation intentsWithRelation) {
        ObjectNode node = objectMapper.createObjectNode();
        if (intentsWithRelation instanceof SelfRelation) {
            node.put("intent", ((SelfRelation) intentsWithRelation).getIntent().getId());
        } else if (intentsWithRelation instanceof OrRelation) {
            ArrayNode arrayNode = objectMapper.createArrayNode();
            for (SelfRelation relation : ((OrRelation) intentsWithRelation).getSelfRelations()) {
                arrayNode.add(writeRelation(relation));
            }
            node.put("or", arrayNode);
        } else if (intentsWithRelation instanceof AndThenRelation) {
            ArrayNode arrayNode = objectMapper.createArrayNode();
            for (IntentsWithRelation relation : ((AndThenRelation) intentsWithRelation).getRelations()) {
                arrayNode.add(writeRelation(relation));
            }
            node.put("andthen", arrayNode);
        } else {
            throw new IllegalArgumentException("unsupported relation intention, you should update spec version.");
        }
        return node;
    }

    /**
     * Only the first field of the object is examined, and an empty object yields null. An id with
     * no matching intention yields a SelfRelation wrapping null. Every "or" element must itself be
     * an "intent" object, or the SelfRelation cast fails.
     */
    protected static IntentsWithRelation readRelation(JsonNode node, List<Intention> intents) {
        Iterator<Map.Entry<String, JsonNode>> iterator = node.fields();
        if (iterator.hasNext()) {
            Map.Entry<String, JsonNode> next = iterator.next();
            if (next.getKey().equals("intent")) {
                String id = node.get("intent").asText();
                return new SelfRelation(find(intents, id));
            } else if (next.getKey().equals("or")) {
                Iterator<JsonNode> arrayNode = ((ArrayNode) next.getValue()).elements();
                List<SelfRelation> relations = new ArrayList<>();
                while (arrayNode.hasNext()) {
                    SelfRelation relation = (SelfRelation) readRelation(arrayNode.next(), intents);
                    relations.add(relation);
                }
                return new OrRelation(relations);
            } else if (next.getKey().equals("andthen")) {
                Iterator<JsonNode> arrayNode = ((ArrayNode) next.getValue()).elements();
                List<IntentsWithRelation> relations = new ArrayList<>();
                while (arrayNode.hasNext()) {
                    IntentsWithRelation relation = readRelation(arrayNode.next(), intents);
                    relations.add(relation);
                }
                return new AndThenRelation(relations);
            }
            throw new IllegalArgumentException("unsupported relation intention, you should update spec version.");
        } else {
            return null;
        }
    }
}
