/*
 * Recognises speed expressions made of a Number entity and a unit phrase, in either number-first
 * form (80公里每小时) or per-time-first form (每小时80公里), and returns them as MeasureUnitEntity objects.
 * parseEntity finds which named group matched and hands it to parseConcrete from
 * NumberBasedParser. It then stamps the result with one of four normalised unit names. makeEntity
 * is the override that creates a MeasureUnitEntity from a span, its text and a value.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.MeasureUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberBasedEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class MeasureUnitParser extends NumberBasedParser {

    /**
     * Each unit has two alternatives: suffix 1 is the number-first form and suffix 2 is the
     * per-time-first form. Because the branches are joined with |, one match sets exactly one of
     * the eight groups. 迈 and 码 are read as miles per hour, and 尺 as feet.
     */
    private static Pattern pattern = Pattern.compile(StringUtils.join(Arrays.asList(
            "(?<kiloMeterPerHour1><Number>)(?:千米每小时|千米一小时|公里每小时|公里一小时)",
            "(?:每小时|一小时)(?<kiloMeterPerHour2><Number>)(?:千米|公里)",
            "(?<milePerHour1><Number>)(?:英里每小时|英里一小时|迈|码)",
            "(?:每小时|一小时)(?<milePerHour2><Number>)(?:英里|迈|码)",
            "(?<meterPerSec1><Number>)(?:米每秒|米一秒)",
            "(?:每秒|一秒)(?<meterPerSec2><Number>)(?:米)",
            "(?<feetPerSec1><Number>)(?:英尺每秒|英尺一秒|尺每秒|尺一秒)",
            "(?:每秒|一秒)(?<feetPerSec2><Number>)(?:英尺|尺)"),
            "|"));

    /**
     * Every branch uses this helper. A null from parseConcrete is returned as it is, without a
     * unit name being set.
     */
    private Entity parseMeasureEntity(String input, Matcher matchResult, TreeMap<Integer, Entity> entityMap,
                                      String groupName, String normUnitName) {
        MeasureUnitEntity entity = (MeasureUnitEntity)parseConcrete(input, matchResult, entityMap, groupName);
        if (entity != null) {
            entity.setNormUnitName(normUnitName);
        }
        return entity;
    }

    @Override
    protected Entity parseEntity(String input, Matcher matchResult, TreeMap<Integer, Entity> entityMap,
                                 DateTime baseDateTime, DebugTool debugInfo, boolean outputDebugInfo) {
        // The checks run in a fixed order, but only one group can be non-null, so the order does
        // not change the result. Both word orders of a unit map to the same normalised name; for
        // example, 每小时60公里 matches kiloMeterPerHour2 and gets the unit 千米每小时.
        if (matchResult.group("kiloMeterPerHour1") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "kiloMeterPerHour1");
            return parseMeasureEntity(input, matchResult, entityMap, "kiloMeterPerHour1", "千米每小时");
        } else if (matchResult.group("kiloMeterPerHour2") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "kiloMeterPerHour2");
            return parseMeasureEntity(input, matchResult, entityMap, "kiloMeterPerHour2", "千米每小时");
        } else if (matchResult.group("milePerHour1") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "milePerHour1");
            return parseMeasureEntity(input, matchResult, entityMap, "milePerHour1", "英里每小时");
        } else if (matchResult.group("milePerHour2") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "milePerHour2");
            return parseMeasureEntity(input, matchResult, entityMap, "milePerHour2", "英里每小时");
        } else if (matchResult.group("meterPerSec1") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "meterPerSec1");
            return parseMeasureEntity(input, matchResult, entityMap, "meterPerSec1", "米每秒");
        } else if (matchResult.group("meterPerSec2") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "meterPerSec2");
            return parseMeasureEntity(input, matchResult, entityMap, "meterPerSec2", "米每秒");
        } else if (matchResult.group("feetPerSec1") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "feetPerSec1");
            return parseMeasureEntity(input, matchResult, entityMap, "feetPerSec1", "英尺每秒");
        } else if (matchResult.group("feetPerSec2") != null) {
            debugMatchingGroup(outputDebugInfo, debugInfo, "feetPerSec2");
            return parseMeasureEntity(input, matchResult, entityMap, "feetPerSec2", "英尺每秒");
        } else {
            debugMatchingGroup(outputDebugInfo, debugInfo, "None");
            return null;
        }
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.MeasureUnit;
    }

    @Override
    public String getName() {
        return "MeasureUnitParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

    /**
     * Only Number entities are needed, since every group wraps a <Number> placeholder.
     */
    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    /**
     * Get the entity types which the dependent entities of this Entity.
     *
     * @return Return the entity types
     */
    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    NumberBasedEntity makeEntity(int startPos, int endPos, String text, double value, double secondValue, boolean hasCurrency) {
        NumberBasedEntity entity = new MeasureUnitEntity(startPos, endPos, text, value);
        return entity;
    }
}
