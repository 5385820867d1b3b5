/*
 * Returns the context entity whose key equals the offset where the named group starts in the
 * match, or null when no entity is keyed at that offset.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.xiaomi.ai.nlp.factoid.entities.Entity;

import java.util.TreeMap;

public class ParserUtils {

  public static Entity getEntityByGroup(Matcher match, String groupName,
    TreeMap<Integer, Entity> contextEntityMap) {
    return contextEntityMap.get(match.start(groupName));
  }
}
