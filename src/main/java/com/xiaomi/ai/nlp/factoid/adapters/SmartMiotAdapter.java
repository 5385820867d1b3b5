/*
 * Picks device-control entities by the keys of their ref values and rewrites those values. "level"
 * and "number" entities are kept as they are, and a "fraction" value gets a "%" prefix.
 * "temperature" replaces all ref values with a single "factoid_temperature" entry. An entity with
 * both a measure_unit and the normalized unit 千米每小时 is reduced to a single "speed_level" entry.
 * Entities that match none of these are dropped.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SmartMiotAdapter extends DomainAdapter {

  @Override
  public List<FactoidEntity> adapt(
      final List<FactoidEntity> entityList, final DateTime time, final TimeZone zone) {
    List<FactoidEntity> holder = new ArrayList<>();
    for (FactoidEntity entity : entityList) {
      String typeName = "";
      Boolean speedFlag = false;
      for (Map.Entry<String, String> entry : entity.getRefValues().entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        // Each matching entry adds the entity again. An entity holding both "level" and "number"
        // therefore appears twice in the result.
        if (key.equals("level") || key.equals("number")) {
          holder.add(entity);
          continue;
        }
        if (key.equals("fraction")) {
          Map<String, String> refValues = entity.getRefValues();
          refValues.put("fraction", "%" + value);
          entity.setRefValues(refValues);
          holder.add(entity);
          continue;
        }
        if (key.equals("temperature")) {
          Map<String, String> refValue = new HashMap<>();
          refValue.put("factoid_temperature", value);
          entity.setRefValues(refValue);
          holder.add(entity);
          continue;
        }
        // The speed check is decided after the loop, so it works whichever order the unit and
        // measure_unit entries come in.
        if (key.equals("norm_unit_name") && value.equals("千米每小时")) {
          speedFlag = true;
          continue;
        }
        if (key.equals("measure_unit")) {
          typeName = value;
        }
      }
      // Both parts are required: the km/h unit flag and a non-empty measure_unit value.
      if (speedFlag && !"".equals(typeName)) {
        Map<String, String> refValue = new HashMap<>();
        refValue.put("speed_level", typeName);
        entity.setRefValues(refValue);
        holder.add(entity);
      }
    }
    return holder;
  }
}
