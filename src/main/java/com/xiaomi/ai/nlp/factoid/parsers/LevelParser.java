/*
 * Finds level or gear numbers, written as an optional 第, a number, then 级 or 档, and turns them
 * into LevelEntity results. parseEntity checks the only group, concreteLevel, and passes the match
 * to parseConcrete from NumberBasedParser. The makeEntity override here builds the LevelEntity
 * from the span, text and value.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.LevelEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberBasedEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class LevelParser extends NumberBasedParser {

    private static Pattern pattern;
    static {
        StringBuilder pattern_c = new StringBuilder();
        // 第 is optional, so both 第三档 and 三档 match; a number with no 级 or 档 after it does not.
        pattern_c.append("第?(?<concreteLevel><Number>)(?:级|档)");

        List<String> allPatterns = Arrays.asList(
                pattern_c.toString()
        );

        pattern = Pattern.compile(StringUtils.join(allPatterns, "|"));
    }

    /**
     * The only slot in the pattern is a Number entity.
     */
    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    @Override
    protected Entity parseEntity(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                 DateTime referenceDatetime, DebugTool debugTool, boolean isDebug) {

        if (matcher.group("concreteLevel") != null) {
            debugMatchingGroup(isDebug, debugTool, "concreteLevel");
            return parseConcreteLevel(text, matcher, lowLevelEntities, "concreteLevel");
        }
        else
            debugMatchingGroup(isDebug, debugTool, "None");

        return null;
    }

    private Entity parseConcreteLevel(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                      String groupName) {
        return parseConcrete(text, matcher, lowLevelEntities, groupName);
    }

    /**
     * error and approx are ignored; a LevelEntity keeps only its span, text and value.
     */
    @Override
    NumberBasedEntity makeEntity(int start, int end, String text, double value, double error,
                                                   boolean approx) {
        return new LevelEntity(start, end, text, value);
    }


    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    protected  EntityType getEntityType() {
        return EntityType.Level;
    }

    @Override
    public String getName() {
        return "LevelParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

}
