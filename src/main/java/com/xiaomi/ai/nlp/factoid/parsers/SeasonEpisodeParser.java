/*
 * Turns season and episode phrases built around a number placeholder into SeasonEpisodeEntity
 * objects. Each result is either a concrete count or a count taken back from the latest one.
 * parseEntity checks the named groups of the shared pattern in a fixed order and hands the group
 * it finds to a helper. Concrete forms go through the inherited parseConcrete and have their
 * Episode or Season type set afterwards, while the "last" forms are built here with a negated
 * value. The number itself comes from contextEntityMap, looked up by the offset where the group
 * starts.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberBasedEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.SeasonEpisodeEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class SeasonEpisodeParser extends NumberBasedParser {
  /**
   * At each position the alternatives are tried left to right. So 最后<Number>集 is taken whole by
   * lastEpisode rather than by concreteEpisode starting at the number. 卷 placed before the number
   * is a separate season form with its own group name.
   */
  private static Pattern pattern = Pattern.compile(StringUtils.join(Arrays.asList(
    "(?:最后|最新|倒数第)(?<lastEpisode><Number>)(?:集|期|辑|回|篇|章|课|讲)",
    "(?:最后|最新|倒数第)(?<lastSeason><Number>)(?:季|部|版|册|卷)",
    "第?(?<concreteEpisode><Number>)(?:集|期|辑|回|篇|章|课|讲)",
    "第?(?<concreteSeason><Number>)(?:季|部|版|册|卷)",
    "卷(?<concreteSeason2><Number>)"
  ), "|"));

  private static List<EntityType> lowLevelEntityTypes =
    Collections.singletonList(EntityType.Number);

  /**
   * The cast relies on parseConcrete returning a SeasonEpisodeEntity. The type has to be set here
   * because makeEntity below creates entities without one.
   */
  private Entity parseConcreteEpisode(String input, Matcher matcher,
                                      TreeMap<Integer, Entity> contextEntityMap, String groupName) {
    SeasonEpisodeEntity episodeEntity = (SeasonEpisodeEntity) parseConcrete(input, matcher,
      contextEntityMap, groupName);
    episodeEntity.setType(SeasonEpisodeEntity.Type.Episode);
    return episodeEntity;
  }

  private Entity parseConcreteSeason(String input, Matcher matcher,
                                     TreeMap<Integer, Entity> contextEntityMap, String groupName) {
    SeasonEpisodeEntity seasonEntity = (SeasonEpisodeEntity) parseConcrete(input, matcher,
      contextEntityMap, groupName);
    seasonEntity.setType(SeasonEpisodeEntity.Type.Season);
    return seasonEntity;
  }

  /**
   * Builds an entity counted from the end: the number value is truncated to int and then negated.
   * So 倒数第<Number>季 with a value of 2 yields -2, and a value of 2.5 would also give -2. The span
   * runs from expandStart to expandEnd around the group's number entity.
   */
  private SeasonEpisodeEntity parseLast(String input, Matcher matcher,
                                        TreeMap<Integer, Entity> contextEntityMap, String groupName) {
    NumberEntity numberEntity =
      (NumberEntity) ParserUtils.getEntityByGroup(matcher, groupName, contextEntityMap);
    int numberValue = (int) numberEntity.getValue();
    int startIndex = expandStart(matcher, groupName, numberEntity);
    int endIndex = expandEnd(matcher, groupName, numberEntity);
    String text = input.substring(startIndex, endIndex);
    return new SeasonEpisodeEntity(startIndex, endIndex, text, -1 * numberValue);
  }

  private Entity parseLastEpisode(String input, Matcher matcher,
                                  TreeMap<Integer, Entity> contextEntityMap, String groupName) {
    SeasonEpisodeEntity entity = parseLast(input, matcher, contextEntityMap, groupName);
    entity.setType(SeasonEpisodeEntity.Type.Episode);
    return entity;
  }

  private Entity parseLastSeason(String input, Matcher matcher,
                                 TreeMap<Integer, Entity> contextEntityMap, String groupName) {
    SeasonEpisodeEntity entity = parseLast(input, matcher, contextEntityMap, groupName);
    entity.setType(SeasonEpisodeEntity.Type.Season);
    return entity;
  }

  /**
   * 分析实体
   *
   * @param input 输入字符串
   * @param matcher Matcher
   * @param contextEntityMap 上下文中的实体列表
   * @param referenceTime 参考时间
   * @param debugTool debugTool对象
   * @param debug 是否开启调试模式
   * @return Entity
   */
  @Override
  protected Entity parseEntity(String input, Matcher matcher,
                               TreeMap<Integer, Entity> contextEntityMap, DateTime referenceTime,
                               DebugTool debugTool, boolean debug) {
    // Groups are tested in the same order as the pattern alternatives. When none is set, the match
    // is logged as None and null is returned.
    if (matcher.group("lastEpisode") != null) {
      debugMatchingGroup(debug, debugTool, "lastEpisode");
      return parseLastEpisode(input, matcher, contextEntityMap, "lastEpisode");
    }
    if (matcher.group("lastSeason") != null) {
      debugMatchingGroup(debug, debugTool, "lastSeason");
      return parseLastSeason(input, matcher, contextEntityMap, "lastSeason");
    }
    if (matcher.group("concreteEpisode") != null) {
      debugMatchingGroup(debug, debugTool, "concreteEpisode");
      return parseConcreteEpisode(input, matcher, contextEntityMap, "concreteEpisode");
    }
    if (matcher.group("concreteSeason") != null) {
      debugMatchingGroup(debug, debugTool, "concreteSeason");
      return parseConcreteSeason(input, matcher, contextEntityMap, "concreteSeason");
    }
    if (matcher.group("concreteSeason2") != null) {
      debugMatchingGroup(debug, debugTool, "concreteSeason2");
      return parseConcreteSeason(input, matcher, contextEntityMap, "concreteSeason2");
    }
    debugMatchingGroup(debug, debugTool, "None");
    return null;
  }

  @Override
  protected EntityType getEntityType() {
    return EntityType.SeasonEpisode;
  }

  @Override
  protected List<EntityType> getLowLevelEntityTypes() {
    return lowLevelEntityTypes;
  }

  @Override
  public String getName() {
    return "SeasonEpisodeParser";
  }

  @Override
  protected Pattern getPattern() {
    return pattern;
  }

  /**
   * Only value1 becomes the entity value. value2 and hasNotAbsolute are ignored, and no Episode or
   * Season type is set here.
   */
  @Override
  NumberBasedEntity makeEntity(int startIndex, int endIndex, String text, double value1,
                                          double value2, boolean hasNotAbsolute) {
    return new SeasonEpisodeEntity(startIndex, endIndex, text, value1);
  }
}
