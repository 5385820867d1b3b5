/*
 * A single temperature reading under the temperature slot, with a unit supplied through setUnit.
 * Besides the inherited slot string, toFactoidEntity attaches a reference JSON object holding the
 * raw number, a fixed type and the unit, and toJson appends the unit.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TemperatureEntity extends NumberBasedEntity {
    private static final String entityTag = "<Temperature>";
    private String unit;

    public TemperatureEntity(int start, int end, String text, double value) {
        super(start, end, text, value, value, false, false);
        this.setSlot("temperature");
    }

    @Override
    public List<FactoidEntity> toFactoidEntity() {
        final HashMap<String, String> slots = new HashMap<>();
        if (toFactoidValues() != null) {
            slots.put(getSlot(), toFactoidValues());
        }

        final HashMap<String, JsonObject> refSlots = new HashMap<>();
        JsonObject jsonObject = new JsonObject();
        // Reads getLow because a single value lives in low; it goes in as a JSON number, not as
        // the formatted slot string.
        jsonObject.addProperty("number", getLow());
        jsonObject.addProperty("type", "temperature");
        jsonObject.addProperty("unit", unit);
        refSlots.put(getSlot(), jsonObject);
        final FactoidEntity factoidEntity = new FactoidEntity(getStart(), getEnd(), getText(), slots, null);
        // The reference map is attached after construction, under the same slot key as the plain
        // slot string.
        factoidEntity.setRefJsonMap(refSlots);
        return Collections.singletonList(factoidEntity);
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    @Override
    protected void setOtherFields(JsonObject entityObject) {
        entityObject.addProperty("unit", unit);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
