/*
 * A numeric value tied to a measure unit, emitted under the measure_unit slot together with a
 * normalized unit name. It reuses NumberBasedEntity's value formatting and adds norm_unit_name to
 * both the factoid slots and the JSON, so the name is null in both outputs unless setNormUnitName
 * ran first.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MeasureUnitEntity extends NumberBasedEntity {
    private static final String entityTag = "<MeasureUnit>";

    private String normUnitName;

    public MeasureUnitEntity(int start, int end, String text, double value) {
        super(start, end, text, value, value, false, false);
        this.setSlot("measure_unit");
    }

    @Override
    public List<FactoidEntity> toFactoidEntity() {
        final HashMap<String, String> slots = new HashMap<>();
        if (toFactoidValues() != null) {
            slots.put(getSlot(), toFactoidValues());
        }
        // Added unconditionally, so an unset name goes in as a null map value.
        slots.put("norm_unit_name", normUnitName);
        final FactoidEntity factoidEntity = new FactoidEntity(getStart(), getEnd(), getText(), slots, null);
        return Collections.singletonList(factoidEntity);
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    public void setNormUnitName(String normUnitName) {
        this.normUnitName = normUnitName;
    }

    @Override
    protected void setOtherFields(JsonObject entityObject) {
        entityObject.addProperty("norm_unit_name", normUnitName);
    }
}
