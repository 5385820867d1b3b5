/*
 * Recognises second-level time expressions and turns them into SecondEntity objects: spans of past
 * or future seconds, offsets counted in seconds, durations, and words for the present moment.
 * parseEntity tests the pattern's named groups in order and routes each one to a helper. Most
 * helpers delegate to the inherited parsePastFuture, parseOffset or parseDuration with a grain
 * type, while the present moment is built directly from referenceTime. The getUnit and getDuration
 * hooks each add a number of seconds to the time they are given, and number values come from
 * contextEntityMap at the offset where a group starts.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.SecondEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class SecondParser extends DateTimeUnitParser {
  /**
   * Order settles overlaps: <Number>秒后 reaches secondOffset2 before secondDuration can claim
   * <Number>秒. pastFutureSeconds also accepts 几 in place of a number, so that group may have no
   * number entity behind it.
   */
  private static Pattern pattern = Pattern.compile(StringUtils.join(Arrays.asList(
    "(?:过去|未来|之前|之后)(?<pastFutureSeconds><Number>|几)秒钟?",
    "过(?<secondOffset1><Number>)秒钟?",
    "(?<secondOffset2><Number>)秒钟?(?:前|之前|以前|后|之后|以后|过后)",
    "(?<secondDuration><Number>)秒钟?(?:之内|内)?",
    "(?<now>当前|现在|此时此刻|此时|此刻|这会儿)"
  ), "|"));

  private static List<EntityType> lowLevelEntityTypes =
    Collections.singletonList(EntityType.Number);

  /**
   * A point in time: start and end are both referenceTime, marked relative, with DATETIME date and
   * grain types. The start index comes from getStartByLastEntity on the match start, and the end
   * adds the raw match length (see makeEntity below).
   */
  private Entity parseNow(String input, Matcher matcher,
                          TreeMap<Integer, Entity> contextEntityMap, DateTime referenceTime) {
    int startIndex = getStartByLastEntity(matcher.start(), contextEntityMap);
    DateTimeUnitEntity entity = makeEntity(input, matcher, startIndex, referenceTime,
      referenceTime);
    // 设定实体的属性
    entity.setDateType(DateType.DATETIME);
    entity.setGrainType(GrainType.DATETIME);
    entity.setSubType(TimeSubType.CONCRETE);
    entity.setRelative(true);
    return entity;
  }

  /**
   * Builds a duration through parseDuration at SECOND grain, then stores the count truncated to
   * int. For example, 30秒内 with value 30 gives secondNumber 30. Durations are marked not relative,
   * and the cast relies on parseDuration returning a SecondEntity.
   */
  private Entity parseSecondDuration(String input, Matcher matcher,
                                     TreeMap<Integer, Entity> contextEntityMap, DateTime referenceTime) {
    String groupName = "secondDuration";
    SecondEntity entity = (SecondEntity) parseDuration(input, matcher,
      contextEntityMap, referenceTime, groupName, GrainType.SECOND);
    NumberEntity numberEntity = (NumberEntity) ParserUtils.getEntityByGroup(matcher, groupName,
      contextEntityMap);

    entity.setSecondNumber((int) numberEntity.getValue());
    entity.setRelative(false);
    return entity;
  }

  /**
   * 构造具体基础时间单位实体
   *
   * @param input        输入字符串
   * @param matcher      Matcher
   * @param groupName    时间单位所在的组名
   * @param numberEntity 数字实体
   * @param startTime    开始时间
   * @param endTime      结束时间
   * @return 时间实体
   */
  @Override
  protected DateTimeUnitEntity makeEntity(String input, Matcher matcher,
                                          String groupName,
                                          NumberEntity numberEntity,
                                          DateTime startTime,
                                          DateTime endTime) {
    // For group-based entities, the span is widened from the group's number entity by expandStart
    // and expandEnd, and the text is then cut from input.
    int startIndex = expandStart(matcher, groupName, numberEntity);
    int endIndex = expandEnd(matcher, groupName, numberEntity);
    String text = input.substring(startIndex, endIndex);
    return new SecondEntity(startIndex, endIndex, text, startTime, endTime);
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
    if (matcher.group("pastFutureSeconds") != null) {
      debugMatchingGroup(debug, debugTool, "pastFutureSeconds");
      return parsePastFutureSeconds(input, matcher, contextEntityMap, referenceTime);
    }
    if (matcher.group("secondOffset1") != null) {
      debugMatchingGroup(debug, debugTool, "secondOffset1");
      return parseSecondOffset(input, matcher, contextEntityMap, referenceTime, "secondOffset1");
    }
    if (matcher.group("secondOffset2") != null) {
      debugMatchingGroup(debug, debugTool, "secondOffset2");
      return parseSecondOffset(input, matcher, contextEntityMap, referenceTime, "secondOffset2");
    }
    if (matcher.group("secondDuration") != null) {
      debugMatchingGroup(debug, debugTool, "secondDuration");
      return parseSecondDuration(input, matcher, contextEntityMap, referenceTime);
    }
    if (matcher.group("now") != null) {
      debugMatchingGroup(debug, debugTool, "now");
      return parseNow(input, matcher, contextEntityMap, referenceTime);
    }
    debugMatchingGroup(debug, debugTool, "None");
    return null;
  }

  /**
   * 构造基础时间单位实体
   *
   * @param input      原始输入
   * @param matcher    Matcher
   * @param startIndex 开始index
   * @param startTime  开始时间
   * @param endTime    结束时间
   * @return 时间实体
   */
  @Override
  protected DateTimeUnitEntity makeEntity(String input, Matcher matcher, int startIndex,
                                          DateTime startTime, DateTime endTime) {
    // The end is the start plus the matched length. For example, a start of 5 and the
    // four-character 此时此刻 give an end of 9.
    int endIndex = startIndex + (matcher.end() - matcher.start());
    String text = input.substring(startIndex, endIndex);
    return new SecondEntity(startIndex, endIndex, text, startTime, endTime);
  }

  private Entity parsePastFutureSeconds(String input, Matcher matcher,
                                        TreeMap<Integer, Entity> contextEntityMap,
                                        DateTime referenceTime) {
    String groupName = "pastFutureSeconds";
    return parsePastFuture(input, matcher,
      contextEntityMap, referenceTime, groupName,
      GrainType.SECOND);
  }

  /**
   * Unlike past/future spans and durations, offsets are handed DATETIME grain rather than SECOND.
   */
  private Entity parseSecondOffset(String input, Matcher matcher,
                                   TreeMap<Integer, Entity> contextEntityMap,
                                   DateTime referenceTime, String groupName) {
    return parseOffset(input, matcher,
      contextEntityMap, referenceTime,
      groupName, GrainType.DATETIME);
  }

  /**
   * The duration end lies number seconds after its start, and durationType is not used. For
   * example, a start of 10:00:00 with 30 gives 10:00:30.
   */
  @Override
  protected DateTime getDurationEnd(DateTime startTime, int number, int durationType) {
    return startTime.plusSeconds(number);
  }

  /**
   * The duration start is likewise shifted from referenceTime by number seconds, ignoring
   * durationType.
   */
  @Override
  protected DateTime getDurationStart(DateTime referenceTime, int number,
                                      int durationType) {
    return referenceTime.plusSeconds(number);
  }

  @Override
  protected EntityType getEntityType() {
    return EntityType.Second;
  }

  @Override
  protected List<EntityType> getLowLevelEntityTypes() {
    return lowLevelEntityTypes;
  }

  @Override
  public String getName() {
    return "SecondParser";
  }

  @Override
  protected Pattern getPattern() {
    return pattern;
  }

  /**
   * The unit start and unit end hooks both shift referenceTime by the same number of seconds, so
   * for one number they give the same instant.
   */
  @Override
  protected DateTime getUnitEnd(DateTime referenceTime, int number) {
    return referenceTime.plusSeconds(number);
  }

  @Override
  protected DateTime getUnitStart(DateTime referenceTime, int number) {
    return referenceTime.plusSeconds(number);
  }
}
