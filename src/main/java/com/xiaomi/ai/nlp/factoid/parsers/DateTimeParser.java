/*
 * Builds date-time entities by combining already-parsed Year, Month, Week, Day, Hour, Minute and
 * Second units. parse merges those lower-level results into one tagged pattern and walks it token
 * by token with PatternIterator. Consecutive units of falling grain are folded into one
 * DateTimeEntity, and the two ends of a 到/至 range are joined. An entity is closed at other
 * connecting characters or at a grain that does not fall. Each closed entity is replaced by its
 * tag in a rebuilt text and stored at its offset in that text, and the result is registered under
 * EntityType.DateTime.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.xiaomi.ai.nlp.factoid.ExtractInstance;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeEntity;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// 日期时间的parser比较特殊，因为要处理连接词，所以这里不利用lowLevelEntities直接生成DateTime，
// 而是遍历lowLevelEntities生成的模式文本，逐个合并时间单元。
public class DateTimeParser extends Parser {

    private static List<EntityType> lowLevelEntityTypes = Arrays.asList(
            EntityType.Year,
            EntityType.Month,
            EntityType.Week,
            EntityType.Day,
            EntityType.Hour,
            EntityType.Minute,
            EntityType.Second
            );

    /**
     * Ranks each unit tag from coarse to fine; only the ordering matters for merging, apart from 5
     * marking Day for the part-of-day case.
     */
    private static Map<String, Integer> lowLevelTagGrain = new HashMap<>();

    static {
        lowLevelTagGrain.put("<Year>", 8);
        lowLevelTagGrain.put("<Month>", 7);
        lowLevelTagGrain.put("<Week>", 6);
        lowLevelTagGrain.put("<Day>", 5);
        lowLevelTagGrain.put("<Hour>", 3);
        lowLevelTagGrain.put("<Minute>", 2);
        lowLevelTagGrain.put("<Second>", 1);
    }

    public DateTimeParser() {
    }

    @Override
    public void parse(ExtractInstance instance, boolean isMock) {
        DateTime refDateTime = instance.getRefDate();
        String text = instance.getQuery();
        StringBuilder newText = new StringBuilder();
        TreeMap<Integer, Entity> entities = new TreeMap<>();
        ParseResult lowLevelParseResult = mergeLowLevelParseResults(instance, lowLevelEntityTypes);
        if (isMock) {
            outputDebugInfo(instance.getDebugTool(), lowLevelParseResult);
        }
        ParseResult dstPR;
        // With no lower-level units, the query is passed through unchanged with an empty entity
        // map.
        if (lowLevelParseResult == null || lowLevelParseResult.getEntityMap().size() <= 0) {
            dstPR = new ParseResult(instance.getQuery(), entities);
        } else {
            String pattern = lowLevelParseResult.getResultPattern();
            // pos is the offset of the current token in the tagged pattern and is the key used to
            // fetch that unit from lowLevelEntities. end is how far the original text has been
            // copied into newText. diff is how much longer newText is than text up to end.
            int pos = 0;
            TreeMap<Integer, Entity> lowLevelEntities = lowLevelParseResult.getEntityMap();
            int end = 0;
            DateTimeEntity dateTimeEntity = new DateTimeEntity(text, refDateTime, null);
            DateTimeEntity oneLevelUpEntity = null;
            PatternIterator pi = new PatternIterator(pattern);
            // 100 is above every grain, so the first unit after a start or reset always merges.
            int lastGrain = 100;
            int diff = 0;

            while (pi.hasNext()) {
                String tag = pi.next();
                if (lowLevelTagGrain.containsKey(tag)) {
                    DateTimeUnitEntity unit = (DateTimeUnitEntity) lowLevelEntities.get(pos);
                    // 粒度递减时合并；同为天粒度时，时段（PARTOFDAY）也合并进来
                    int grain = lowLevelTagGrain.get(tag);
                    // Example: <Year><Month><Day> has grains 8, 7, 5 and becomes one entity, while
                    // <Day><Day> closes the first day when the second arrives, unless that second
                    // unit is a part of day.
                    if ((grain == lastGrain && grain == 5 && unit.getGrainType() == GrainType.PARTOFDAY) || (grain < lastGrain)) {
                        dateTimeEntity.mergeWith(unit, grain);
                    } else {
                        // A parked range start is folded into the current entity before it is
                        // emitted.
                        if (oneLevelUpEntity != null) {
                            dateTimeEntity.mergeWith(oneLevelUpEntity);
                            oneLevelUpEntity = null;
                        }
                        if (dateTimeEntity.isValid()) {
                            entities.put(dateTimeEntity.getStart() + diff, dateTimeEntity);
                            // Example: an entity covering 4 characters whose tag is 10 long adds 6
                            // to diff, shifting the key of every later entity by 6.
                            diff += dateTimeEntity.getEntityTag().length() - (dateTimeEntity.getEnd() - dateTimeEntity.getStart());
                            newText.append(text, end, dateTimeEntity.getStart());
                            newText.append(dateTimeEntity.getEntityTag());
                            end = dateTimeEntity.getEnd();
                            dateTimeEntity = new DateTimeEntity(text, refDateTime, null);
                            dateTimeEntity.mergeWith(unit, grain);
                        }
                    }
                    lastGrain = grain;
                } else if ((tag.equals("到") || tag.equals("至")) && dateTimeEntity.isValid()) { // 到或至：保留现在的结果，开始新的实体
                    DateTimeEntity newEntity = new DateTimeEntity(text, refDateTime, null);
                    // The range start is parked rather than emitted. lastGrain resets so the end
                    // of the range can begin again at a coarse unit, as in
                    // "<Month><Day>到<Month><Day>". When the current entity is not valid, 到/至 goes
                    // to the last branch instead.
                    oneLevelUpEntity = dateTimeEntity;
                    dateTimeEntity = newEntity;
                    lastGrain = 100;
                } else if (tag.equals("的")) { // 的直接跳过就好
                } else { // 其它连接词
                    if (oneLevelUpEntity != null) {
                        dateTimeEntity.mergeWith(oneLevelUpEntity);
                        oneLevelUpEntity = null;
                    }
                    if (dateTimeEntity.isValid()) {
                        lastGrain = 100;
                        entities.put(dateTimeEntity.getStart() + diff, dateTimeEntity);
                        diff += dateTimeEntity.getEntityTag().length() - (dateTimeEntity.getEnd() - dateTimeEntity.getStart());
                        newText.append(text.substring(end, dateTimeEntity.getStart()));
                        newText.append(dateTimeEntity.getEntityTag());
                        end = dateTimeEntity.getEnd();
                        dateTimeEntity = new DateTimeEntity(text, refDateTime, null);
                    }
                }
                // pos advances over every token, including 的 and other characters, so it stays
                // aligned with the pattern offsets used as keys.
                pos += tag.length();
            }
            // After the last token, any parked range start is folded in and the last valid entity
            // is emitted; diff needs no update because no entity follows.
            if (oneLevelUpEntity != null) {
                dateTimeEntity.mergeWith(oneLevelUpEntity);
            }
            if (dateTimeEntity.isValid()) {
                entities.put(dateTimeEntity.getStart() + diff, dateTimeEntity);
                newText.append(text.substring(end, dateTimeEntity.getStart()));
                newText.append(dateTimeEntity.getEntityTag());
                end = dateTimeEntity.getEnd();
            }
            // The original text after the last emitted entity is copied unchanged.
            newText.append(text.substring(end));
            dstPR = new ParseResult(newText.toString(), entities);
        }
        instance.setParseResult(EntityType.DateTime, dstPR);
        if (isMock) {
            outputDebugInfo(instance.getDebugTool(), dstPR);
        }
    }

    @Override
    public String getName() {
        return "DateTimeParser";
    }

    // 为了连接词（如到/至等字）的处理，需要对tag（<Year>等字符串）提取/分割
    // 该类可以用来解决这个问题
    class PatternIterator {
        private String patternStr;
        private int len;
        private int pos;

        public PatternIterator(String patternStr) {
            this.patternStr = patternStr;
            this.len = patternStr.length();
        }

        /**
         * A token is either a whole <...> tag or a single character; a tag with no closing '>'
         * runs to the end of the pattern.
         */
        public String next() {
            if (patternStr.charAt(pos) == '<') {
                int beg = pos;
                while (pos < len && patternStr.charAt(pos) != '>') {
                    pos++;
                }
                if (pos < len) {
                    pos++;
                }
                return patternStr.substring(beg, pos);
            } else {
                pos++;
                return patternStr.substring(pos - 1, pos);
            }
        }

        public boolean hasNext() {
            return pos < len - 1;
        }
    }
}
