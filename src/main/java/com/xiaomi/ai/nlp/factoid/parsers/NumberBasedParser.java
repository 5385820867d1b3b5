/*
 * Shared base for regex parsers whose result is a numeric value or interval, built from number
 * entities already in sortedEntities. The subclass supplies makeEntity. Concrete values, lower
 * bounds, upper bounds and ranges all look up the NumberEntity at a group's start offset and add
 * 0.5 when 半 appears. The flag startEndSeparate is false for a single value and true for bounds
 * and ranges.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.NumberBasedEntity;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;

import java.util.TreeMap;

public abstract class NumberBasedParser extends RegexBasedParser {

    /**
     * The whole matched text is searched for 半, not just the number. Example: "3个半以上" gives 3.5.
     */
    private NumberBasedEntity parsedComparedWith(String input, Matcher matcher,
                                                 TreeMap<Integer, Entity> sortedEntities, String groupName,boolean isLeast) {
        NumberEntity ne = (NumberEntity) sortedEntities.get(matcher.start(groupName));
        double num = ne.getValue();
        String numStr = matcher.group();
        if (numStr.contains("半")) {
            num += 0.5;
        }
        int start = expandStart(matcher, groupName, ne);
        int end = expandEnd(matcher, groupName, ne);
        String text = input.substring(start, end);
        // One side stays open: a lower bound keeps end at Double.MAX_VALUE, and an upper bound
        // keeps start at Double.MIN_VALUE.
        double startD = Double.MIN_VALUE;
        double endD = Double.MAX_VALUE;
        if (isLeast) {
            startD = num;
        }else{
            endD = num;
        }
        return makeEntity(start, end, text, startD, endD, true);
    }

    abstract NumberBasedEntity makeEntity(int start, int end, String normalizedText, double start1,
                                          double end1, boolean startEndSeparate);

    /**
     * A single value: start and end are equal, e.g. 2 or 2.5 with 半, and startEndSeparate is
     * false.
     */
    protected NumberBasedEntity parseConcrete(String input, Matcher matcher,
                                              TreeMap<Integer, Entity> sortedEntities, String groupName) {
        NumberEntity ne = (NumberEntity) sortedEntities.get(matcher.start(groupName));
        double startNum = ne.getValue();
        double endNum = startNum;
        String numStr = matcher.group();
        if (numStr.contains("半")) {
            startNum += 0.5;
            endNum += 0.5;
        }
        int start = expandStart(matcher, groupName, ne);
        int end = expandEnd(matcher, groupName, ne);
        return makeEntity(start, end, input.substring(start, end), startNum, endNum, false);
    }

    protected NumberBasedEntity parseGreatThan(String input, Matcher matcher,
                                               TreeMap<Integer, Entity> sortedEntities, String groupName) {
        return parsedComparedWith(input, matcher, sortedEntities, groupName,true);
    }

    protected NumberBasedEntity parseLessThan(String input, Matcher matcher,
                                              TreeMap<Integer, Entity> sortedEntities, String groupName) {
        return parsedComparedWith(input, matcher, sortedEntities, groupName,false);
    }

    protected NumberBasedEntity parseRange(String input, Matcher matcher,
                                           TreeMap<Integer, Entity> sortedEntities, String leftGroupName, String rightGroupName) {
        int inputLen = input.length();
        NumberEntity leftNe = (NumberEntity) sortedEntities.get(matcher.start(leftGroupName));
        double left = leftNe.getValue();
        // Each side checks only the character at getEnd()+1 for 半, and only when the input is long
        // enough to contain that index.
        if (inputLen > leftNe.getEnd() + 1 && input.charAt(leftNe.getEnd() + 1) == '半') {
            left += 0.5;
        }
        NumberEntity rightNe = (NumberEntity) sortedEntities.get(matcher.start(rightGroupName));
        double right = rightNe.getValue();
        if (inputLen > rightNe.getEnd() + 1 && input.charAt(rightNe.getEnd() + 1) == '半') {
            right += 0.5;
        }
        // The span runs from the widened start of the left group to the widened end of the right
        // group.
        int start = expandStart(matcher, leftGroupName, leftNe);
        int end = expandEnd(matcher, rightGroupName, rightNe);
        return makeEntity(start, end, input.substring(start, end), left, right, true);
    }
}
