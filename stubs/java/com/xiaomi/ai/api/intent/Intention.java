// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.Intention: one understood intention (name, info, slots, task);
// as JSON it is what IntentUtils.writeIntention writes.
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.common.Optional;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Intention<S> extends IntentionBase {
    private String id;
    private String name;
    private IntentionInfo info;
    private S slots;
    private String category;
    private String subCategory;
    private Optional<JsonNode> task = Optional.empty();

    public Intention() {
    }

    /** The slots are the action, or its JSON object when read back. */
    @SuppressWarnings("unchecked")
    public Intention(String name, IntentionInfo info, Object slots, String category, String subCategory, String id) {
        this.name = name;
        this.info = info;
        this.slots = (S) slots;
        this.category = category;
        this.subCategory = subCategory;
        this.id = id;
    }

    /** The intention of an action: its name and categories come from the action's (registered) name. */
    public static <A extends IntentionAction> Intention<A> newInstance(IntentionInfo info, A action) {
        action.ActionName actionName = action.actionName();
        return new Intention<>(actionName.intentName(), info, action, actionName.getCategory(),
                actionName.getSubCategory(), UUID.randomUUID().toString());
    }

    public static <A extends IntentionAction> Intention<A> newInstance(IntentionInfo info, A action, DialogTask<?> task)
            throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Intention<A> intention = newInstance(info, action);
        intention.setTask(Optional.of(IntentUtils.writeDialogTask(task)));
        return intention;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public IntentionInfo getInfo() {
        return info;
    }

    @Override
    public S getSlots() {
        return slots;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public Optional<JsonNode> getTask() {
        return task;
    }

    public void setTask(Optional<JsonNode> task) {
        this.task = task;
    }

    /** "category.subCategory.name", e.g. "Control.AppControl.OpenAction<object@App>". */
    @Override
    public String signature() {
        return category + "." + subCategory + "." + name;
    }

    /** The slots by key ("object.keyword"), each as its JSON (values, resolution, ...). */
    public Map<String, JsonNode> slotMap() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        JsonNode node = slots instanceof JsonNode ? (JsonNode) slots : IntentUtils.writeAction((IntentionAction) slots);
        Map<String, JsonNode> result = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            result.put(field.getKey(), field.getValue());
        }
        return result;
    }

    /** The values of the slot with this key; a missing slot gives IllegalArgumentException. */
    @SuppressWarnings("unchecked")
    public <V> List<V> slotValue(String key) throws JsonProcessingException, InvocationTargetException,
            NoSuchMethodException, IllegalAccessException {
        JsonNode slot = slotMap().get(key);
        if (slot == null) {
            throw new IllegalArgumentException("no slot " + key + " in " + name);
        }
        return IntentUtils.fromJsonNode(slot.get("values"), List.class);
    }

    @JsonValue
    public JsonNode toJson() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        return IntentUtils.writeIntention(this);
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (ReflectiveOperationException e) {
            return "Intention(" + signature() + ")";
        }
    }
}
