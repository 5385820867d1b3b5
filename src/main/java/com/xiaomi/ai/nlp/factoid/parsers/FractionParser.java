/*
 * Finds fractions and percentages written around a number entity and returns a FractionEntity
 * holding the value as a decimal. Five alternatives are joined into one pattern: Chinese X分之Y, the
 * slash form, 百/千/万分之, a trailing % or ‰, and N半. parseEntity checks one group from each
 * alternative in turn and passes the match to the helper for that form. Each helper reads the
 * numbers with getEntityByGroup and sets the span with expandStart and expandEnd.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.FractionEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class FractionParser extends RegexBasedParser {

    private static Pattern pattern;
    static {
        // 一，九分之三
        StringBuilder pattern1 = new StringBuilder();
        // Chinese order names the denominator first: 九分之三 gives total 9 and parts 3.
        pattern1.append("(?<total><Number>)分之(?<parts><Number>)");

        // 二，3/9
        StringBuilder pattern2 = new StringBuilder();
        pattern2.append("(?<symbParts><Number>)/(?<symbTotal><Number>)");

        // 三，百分之五十三
        StringBuilder pattern3 = new StringBuilder();
        pattern3.append("(?:百|千|万)分之(?<percent><Number>)");

        // 四，53%
        StringBuilder pattern4 = new StringBuilder();
        pattern4.append("(?<symbPercent><Number>)(?:%|‰)");

        // 五，N半
        StringBuilder pattern5 = new StringBuilder();
        pattern5.append("(?<half><Number>)半");

        List<String> allPatterns = Arrays.asList(
                pattern1.toString(),
                pattern2.toString(),
                pattern3.toString(),
                pattern4.toString(),
                pattern5.toString()
        );

        pattern = Pattern.compile(StringUtils.join(allPatterns, "|"));
    }

    /**
     * Every slot in the pattern is a Number entity.
     */
    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    @Override
    protected Entity parseEntity(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities, DateTime referenceDatetime, DebugTool debugTool, boolean isDebug) {
        // Both groups of an alternative are required, so checking one of them is enough to tell
        // which form matched.
        if (matcher.group("total") != null) {
            debugMatchingGroup(isDebug, debugTool, "total and parts");
            return parseTotalAndParts(text, matcher, lowLevelEntities, "total", "parts");
        }
        else if (matcher.group("symbTotal") != null) {
            debugMatchingGroup(isDebug, debugTool, "symbolic total and parts");
            return parseTotalAndParts(text, matcher, lowLevelEntities, "symbTotal", "symbParts");
        }
        else if (matcher.group("percent") != null) {
            debugMatchingGroup(isDebug, debugTool, "percent");
            return parsePercent(text, matcher, lowLevelEntities);
        }
        else if (matcher.group("symbPercent") != null) {
            debugMatchingGroup(isDebug, debugTool, "symbolic percent");
            return parseSymbPercent(text, matcher, lowLevelEntities);
        }
        else if (matcher.group("half") != null) {
            debugMatchingGroup(isDebug, debugTool, "half");
            return parseHalf(text, matcher, lowLevelEntities);
        }
        else
            debugMatchingGroup(isDebug, debugTool, "None");

        return null;
    }

    /**
     * Only a count of 1 followed by 半 is accepted, giving 0.5; any other count returns null. The
     * cast truncates, so any value from 1 up to but not including 2 passes.
     */
    private Entity parseHalf(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities) {
        final NumberEntity half = (NumberEntity) getEntityByGroup(matcher, "half", lowLevelEntities);
        int startIndex = expandStart(matcher, "half", half);
        int endIndex = expandEnd(matcher, "half", half);
        if ((int)half.getValue() == 1)
            return new FractionEntity(startIndex, endIndex, text.substring(startIndex, endIndex), .5);
        return null;
    }

    private Entity parsePercent(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities) {
        final NumberEntity numberEntity = (NumberEntity) getEntityByGroup(matcher, "percent", lowLevelEntities);
        final int startIndex = expandStart(matcher, "percent", numberEntity);
        final int endIndex = expandEnd(matcher, "percent", numberEntity);
        final double num = numberEntity.getValue();
        String pattern = matcher.group();
        // The whole match begins with the multiplier character. 百分之五十三 gives 53/100 = 0.53, 千分之五
        // gives 0.005, and the remaining case, 万, divides by 10000.
        final double value = num / (pattern.startsWith("百")? 100: (pattern.startsWith("千")? 1000 : 10000));
        return new FractionEntity(startIndex, endIndex, text.substring(startIndex, endIndex), value);
    }

    private Entity parseSymbPercent(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities) {
        final NumberEntity numberEntity = (NumberEntity) getEntityByGroup(matcher, "symbPercent", lowLevelEntities);
        final int startIndex = expandStart(matcher, "symbPercent", numberEntity);
        final int endIndex = expandEnd(matcher, "symbPercent", numberEntity);
        final double num = numberEntity.getValue();
        String pattern = matcher.group();
        // The match ends in % or ‰: 53% gives 0.53 and 5‰ gives 0.005.
        final double value = num / (pattern.endsWith("%") ?  100.0 : 1000.0);
        return new FractionEntity(startIndex, endIndex, text.substring(startIndex, endIndex), value);
    }

    private Entity parseTotalAndParts(String text, Matcher matcher, TreeMap<Integer, Entity> lowLevelEntities,
                                      String totalGroupName, String partsGroupName) {
        NumberEntity partsNum = (NumberEntity) getEntityByGroup(matcher, partsGroupName, lowLevelEntities);
        NumberEntity totalNum = (NumberEntity) getEntityByGroup(matcher, totalGroupName, lowLevelEntities);
        double parts = partsNum.getValue();
        double total = totalNum.getValue();
        // A zero denominator gives 0 instead of an infinite or NaN double. 3/9 gives about 0.333.
        double value = total != 0 ? parts / total : 0d;

        int startIndex, endIndex;
        // Only "total" ends in lower-case "total"; "symbTotal" does not. So the Chinese form spans
        // from the denominator to the numerator, and the slash form from the numerator to the
        // denominator, each in the order it is written.
        if (totalGroupName.endsWith("total")) {
            startIndex = expandStart(matcher, totalGroupName, totalNum);
            endIndex = expandEnd(matcher, partsGroupName, partsNum);
        } else {
            startIndex = expandStart(matcher, partsGroupName, partsNum);
            endIndex = expandEnd(matcher, totalGroupName, totalNum);
        }

        return new FractionEntity(startIndex, endIndex, text.substring(startIndex, endIndex), value);
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Fraction;
    }

    @Override
    public String getName() {
        return "FractionParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

}
