/*
 * Base adapter that returns the entities unchanged; domain subclasses override adapt to reshape
 * them against a reference time and time zone.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.text.ParseException;
import java.util.List;
import java.util.TimeZone;

public class DomainAdapter {

  public List<FactoidEntity> adapt(List<FactoidEntity> entities, DateTime reference, TimeZone timeZone) throws ParseException {
    return entities;
  }

}
