/*
 * Fallback adapter. It copies each entity's date_time and date values as plain strings into its
 * ref values and writes durations as start<end; models of other types are not recorded. Only
 * entities that carry at least one model are returned.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DefaultAdapter extends DomainAdapter {

  @Override
  public List<FactoidEntity> adapt(List<FactoidEntity> entities, DateTime reference,
      TimeZone timeZone) throws ParseException {
    List<FactoidEntity> res = new ArrayList<>();
    for(FactoidEntity entity : entities) {
      for(Map.Entry<String, DateTimeModel> entry: entity.getRefDateTimeModelMap().entrySet()) {
        DateTimeModel refValue = entry.getValue();
        if (refValue.getType().equals("date_time")) {
          entity.addRefValue("date_time", refValue.getValue());
        } else if (refValue.getType().equals("date")) {
          entity.addRefValue("date", refValue.getValue());
        } else if (refValue.getType().equals("duration")) {
          // A duration from 08:00 to 12:00 yields its start string, then <, then its end string. A
          // null start or end appears as the text null.
          final String duration = refValue.getStart() + "<" + refValue.getEnd();
          entity.addRefValue("duration", duration);
        }
      }
      if(entity.getRefDateTimeModelMap().size() > 0) {
        res.add(entity);
      }
    }
    return res;
  }

}
