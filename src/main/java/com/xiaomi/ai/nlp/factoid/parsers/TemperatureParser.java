/*
 * Reads temperatures written as a number placeholder followed by 度 or °. A Celsius or Fahrenheit
 * word or letter and a negative marker are both optional. The result is a TemperatureEntity with a
 * signed value and a unit of C or F. parseEntity picks whichever of four alternatives matched and
 * passes its number, unit and negative group names to parseNumberTemp. Values and spans come from
 * number entities in contextEntityMap, located by the offset where each group starts.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberBasedEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.TemperatureEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class TemperatureParser extends NumberBasedParser {
  /**
   * Each alternative owns its own numbered groups so parseEntity can tell which one matched. A
   * negative marker such as <Number>下 may itself begin with a placeholder, and in that case it
   * moves the entity's start.
   */
  private static Pattern pattern = Pattern.compile(StringUtils.join(Arrays.asList(
    "(?<type1>摄氏|华氏)?(?<negative1><Number>下|负|负的)?(?<numberTemp1><Number>)度",
    "(?<negative2><Number>下|负|负的)?(?<type2>摄氏|华氏)?(?<numberTemp2><Number>)度",
    "(?<negative3><Number>下|负|负的)?(?<numberTemp3><Number>)(?<type3>摄氏|华氏)度",
    "(?<negative4><Number>下|负|负的)?(?<numberTemp4><Number>)°(?<type4>C|F)?"
  ), "|"));

  private static List<EntityType> lowLevelEntityTypes =
    Collections.singletonList(EntityType.Number);

  /**
   * The start and end are first widened around the number entity. The unit and sign are then read
   * from the alternative's own type and negative groups.
   */
  private NumberBasedEntity parseNumberTemp(String input, Matcher matcher,
                                            TreeMap<Integer, Entity> contextEntityMap,
                                            String groupName, String typeGroup, String negative) {
    NumberEntity numberEntity =
      (NumberEntity) ParserUtils.getEntityByGroup(matcher, groupName, contextEntityMap);
    double numberTemp = numberEntity.getValue();
    int startIndex = expandStart(matcher, groupName, numberEntity);
    int endIndex = expandEnd(matcher, groupName, numberEntity);
    String typeTemp = matcher.group(typeGroup);
    String type = "C";
    // The unit defaults to C when no type group matched. 华氏 or F switch it to F, while 摄氏 or C
    // keep C.
    if (typeTemp != null && !typeTemp.equals("摄氏") && !typeTemp.equals("C")) {
      type = "F";
    }
    String negativeTemp = matcher.group(negative);
    // Any negative marker flips the sign, so 负<Number>度 with a number value of 5 yields -5.
    if (negativeTemp != null) {
      numberTemp *= -1;
      // A negative marker that begins with a placeholder extends the start back to that group's
      // entity so the text covers it. Otherwise the start is left as computed from the number
      // group.
      if (negativeTemp.startsWith("<Number>")) {
        Entity negativeEntity =
          ParserUtils.getEntityByGroup(matcher, negative, contextEntityMap);
        startIndex = expandStart(matcher, negative, negativeEntity);
      }
    }
    String text = input.substring(startIndex, endIndex);
    TemperatureEntity entity =
      new TemperatureEntity(startIndex, endIndex, text, numberTemp);
    entity.setUnit(type);
    return entity;
  }

  /**
   * 分析实体
   *
   * @param input            输入字符串
   * @param matcher          Matcher
   * @param contextEntityMap 上下文中的实体列表
   * @param referenceTime    参考时间
   * @param debugTool        debugTool对象
   * @param debug            是否开启调试模式
   * @return Entity
   */
  @Override
  protected Entity parseEntity(String input, Matcher matcher,
                               TreeMap<Integer, Entity> contextEntityMap, DateTime referenceTime,
                               DebugTool debugTool, boolean debug) {
    if (matcher.group("numberTemp1") != null) {
      debugMatchingGroup(debug, debugTool, "numberTemp1");
      return parseNumberTemp(input, matcher,
        contextEntityMap, "numberTemp1", "type1", "negative1");
    }
    if (matcher.group("numberTemp2") != null) {
      debugMatchingGroup(debug, debugTool, "numberTemp2");
      return parseNumberTemp(input, matcher,
        contextEntityMap, "numberTemp2", "type2", "negative2");
    }
    if (matcher.group("numberTemp3") != null) {
      debugMatchingGroup(debug, debugTool, "numberTemp3");
      return parseNumberTemp(input, matcher,
        contextEntityMap, "numberTemp3", "type3", "negative3");
    }
    if (matcher.group("numberTemp4") != null) {
      debugMatchingGroup(debug, debugTool, "numberTemp4");
      return parseNumberTemp(input, matcher,
        contextEntityMap, "numberTemp4", "type4", "negative4");
    }
    debugMatchingGroup(debug, debugTool, "None");
    return null;
  }

  @Override
  protected EntityType getEntityType() {
    return EntityType.Temperature;
  }

  @Override
  protected List<EntityType> getLowLevelEntityTypes() {
    return lowLevelEntityTypes;
  }

  @Override
  public String getName() {
    return "TemperatureParser";
  }

  @Override
  protected Pattern getPattern() {
    return pattern;
  }

  /**
   * Builds a temperature from value1 alone and leaves the unit unset. parseNumberTemp does not
   * call this and sets the unit itself.
   */
  @Override
  NumberBasedEntity makeEntity(int startIndex, int endIndex, String text, double value1,
                                          double value2, boolean hasNotAbsolute) {
    return new TemperatureEntity(startIndex, endIndex, text, value1);
  }
}
