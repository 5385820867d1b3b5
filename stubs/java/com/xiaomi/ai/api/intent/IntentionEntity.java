// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.IntentionEntity: an entity of an action, with its sub-type
// and slots; each entity class has the static read(JsonNode, Optional)/write(itself) that IntentUtils calls by reflection.
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.common.Optional;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public abstract class IntentionEntity<T extends EntityType, G> {
    protected T entityType;

    protected IntentionEntity(T entityType) {
        this.entityType = entityType;
    }

    public T getEntityType() {
        return entityType;
    }

    /**
     * The sub-type as named in an action name, e.g. "contacts" in PhoneCall[contacts]; empty for
     * general. A class named with a trailing '_' (record_, as "record" can't name a class) drops it.
     */
    public Optional<String> entityTypeName() {
        return entityType == null || entityType instanceof general
                ? Optional.empty() : Optional.of(typeName(entityType.getClass()));
    }

    private static String typeName(Class<?> type) {
        String name = type.getSimpleName();
        return name.endsWith("_") ? name.substring(0, name.length() - 1) : name;
    }

    /** The entity as JSON: its slots by field name, then the sub-type's slots under "subType.". */
    protected static ObjectNode writeEntity(IntentionEntity<?, ?> entity) {
        ObjectNode node = writeSlotFields(entity);
        if (entity.entityTypeName().isPresent()) {
            node.setAll((ObjectNode) IntentUtils.writeWrapName(writeSlotFields(entity.entityType),
                    entity.entityTypeName().get()));
        }
        return node;
    }

    /** Fills the entity's slots from node; the sub-type named by prop is read from "prop."-keys. */
    protected static <E extends IntentionEntity<?, ?>> E readEntity(E entity, JsonNode node, Optional<String> prop) {
        readSlotFields(entity, node);
        if (prop.isPresent()) {
            readSlotFields(entity.entityType, IntentUtils.readWrapName(node, prop.get()));
        }
        return entity;
    }

    /** A new sub-type of entityClass named prop ("PhoneCall" and "contacts" give PhoneCall.contacts), or general. */
    @SuppressWarnings("unchecked")
    protected static <T extends EntityType> T newEntityType(Class<?> entityClass, Optional<String> prop) {
        if (!prop.isPresent()) {
            return (T) new general();
        }
        for (Class<?> nested : entityClass.getDeclaredClasses()) {
            if (typeName(nested).equals(prop.get()) && EntityType.class.isAssignableFrom(nested)) {
                try {
                    return (T) nested.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("unknown entity type " + entityClass.getSimpleName() + "[" + prop.get() + "]");
    }

    /** Every Slot or present Optional<Slot> field of holder, written by IntentUtils.writeSlot under its field name. */
    public static ObjectNode writeSlotFields(Object holder) {
        ObjectNode node = IntentUtils.objectMapper.createObjectNode();
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Slot<?> slot = slotOf(field, holder);
                if (slot != null) {
                    try {
                        node.set(field.getName(), IntentUtils.writeSlot(slot));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return node;
    }

    /** Sets every Slot or Optional<Slot> field of holder that node has a key for. */
    public static void readSlotFields(Object holder, JsonNode node) {
        for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !node.has(field.getName())) {
                    continue;
                }
                Type type = field.getGenericType();
                boolean optional = field.getType() == Optional.class;
                if (optional) {
                    type = ((ParameterizedType) type).getActualTypeArguments()[0];
                }
                if (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != Slot.class) {
                    continue;
                }
                Type valueType = ((ParameterizedType) type).getActualTypeArguments()[0];
                Class<?> valueClass = valueType instanceof ParameterizedType
                        ? (Class<?>) ((ParameterizedType) valueType).getRawType()
                        : valueType instanceof Class ? (Class<?>) valueType : Object.class;
                try {
                    Slot<Object> slot = IntentUtils.readSlot(node.get(field.getName()), valueClass);
                    field.setAccessible(true);
                    field.set(holder, optional ? Optional.of(slot) : slot);
                } catch (Exception e) {
                    throw new IllegalArgumentException("slot " + field.getName() + " can't be read", e);
                }
            }
        }
    }

    private static Slot<?> slotOf(Field field, Object holder) {
        if (Modifier.isStatic(field.getModifiers())
                || (field.getType() != Slot.class && field.getType() != Optional.class)) {
            return null;
        }
        try {
            field.setAccessible(true);
            Object value = field.get(holder);
            if (value instanceof Optional) {
                value = ((Optional<?>) value).isPresent() ? ((Optional<?>) value).get() : null;
            }
            return value instanceof Slot ? (Slot<?>) value : null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
