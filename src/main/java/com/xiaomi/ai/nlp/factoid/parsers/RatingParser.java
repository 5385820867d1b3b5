/*
 * Finds rating constraints written around Number tags with 分 and builds RatingEntity values from
 * them. These cover lower bounds, upper bounds, ranges and single scores. The regex runs over text
 * in which numbers are already tags. parseEntity checks which named group took part in the match
 * and passes the group names to the concrete, greater-than, less-than and range helpers.
 * makeEntity supplies the RatingEntity type for the result.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberBasedEntity;
import com.xiaomi.ai.nlp.factoid.entities.RatingEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * RatingParser parses query such as “分数在6分到7分之间”
 */
public class RatingParser extends NumberBasedParser {

    /**
     * At a given position the first matching alternative wins, so the range form sits before the
     * single score form. For "分数在<Number>分到<Number>分之间", the 以上 and 以下 forms fail at the first
     * tag, and the range form consumes <Number>分到<Number>分. The lookbehind forms accept a bare
     * number only right after 评分 or 分数, without consuming those words.
     */
    private static Pattern pattern = Pattern.compile(
            StringUtils.join(
                    Arrays.asList(
                            "(?:大于|高于|超过|不低于)(?<greatThan1><Number>)分",
                            "(?<greatThan2><Number>)分以上",
                            "(?<=评分|分数)(?:大于|高于|超过|不低于)(?<greatThan3><Number>)",
                            "(?<=评分|分数)在?(?<greatThan4><Number>)以上",
                            "(?:小于|低于|不超过|不高于)(?<lessThan1><Number>)分",
                            "(?<lessThan2><Number>)分以下",
                            "(?<=评分|分数)(?:小于|低于|不超过|不高于)(?<lessThan3><Number>)",
                            "(?<=评分|分数)在?(?<lessThan4><Number>)以下",
                            "(?<lowRating><Number>)分?(?:到|至)(?<highRating><Number>)分",
                            "(?<concreteRating><Number>)分"
                    ),
                    "|"
            )
    );

    /**
     * Number is the only low-level type merged into the text before matching.
     */
    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    @Override
    protected Entity parseEntity(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, DateTime referenceTime, DebugTool debugTool, boolean debug) {
        // Only the named groups of the matched alternative are non-null. greatThan1 to greatThan4
        // all lead to the same lower-bound helper and differ only in the group name passed on.
        if (matcher.group("greatThan1") != null) {
            debugMatchingGroup(debug, debugTool, "greatThan1");
            return parseRatingGreatThan(query, matcher, childMap, "greatThan1");
        }

        if (matcher.group("greatThan2") != null) {
            debugMatchingGroup(debug, debugTool, "greatThan2");
            return parseRatingGreatThan(query, matcher, childMap, "greatThan2");
        }

        if (matcher.group("greatThan3") != null) {
            debugMatchingGroup(debug, debugTool, "greatThan3");
            return parseRatingGreatThan(query, matcher, childMap, "greatThan3");
        }

        if (matcher.group("greatThan4") != null) {
            debugMatchingGroup(debug, debugTool, "greatThan4");
            return parseRatingGreatThan(query, matcher, childMap, "greatThan4");
        }

        // lessThan1 to lessThan4 mirror the lower-bound checks and lead to the upper-bound helper.
        if (matcher.group("lessThan1") != null) {
            debugMatchingGroup(debug, debugTool, "lessThan1");
            return parseRatingLessThan(query, matcher, childMap, "lessThan1");
        }

        if (matcher.group("lessThan2") != null) {
            debugMatchingGroup(debug, debugTool, "lessThan2");
            return parseRatingLessThan(query, matcher, childMap, "lessThan2");
        }

        if (matcher.group("lessThan3") != null) {
            debugMatchingGroup(debug, debugTool, "lessThan3");
            return parseRatingLessThan(query, matcher, childMap, "lessThan3");
        }

        if (matcher.group("lessThan4") != null) {
            debugMatchingGroup(debug, debugTool, "lessThan4");
            return parseRatingLessThan(query, matcher, childMap, "lessThan4");
        }

        // highRating takes part whenever lowRating does, since both groups sit in one alternative.
        if (matcher.group("lowRating") != null) {
            debugMatchingGroup(debug, debugTool, "lowRating and highRating");
            return parseRatingRange(query, matcher, childMap, "lowRating", "highRating");
        }

        if (matcher.group("concreteRating") != null) {
            debugMatchingGroup(debug, debugTool, "concreteRating");
            return parseConcreteRating(query, matcher, childMap, "concreteRating");
        }

        debugMatchingGroup(debug, debugTool, "None");
        return null;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Rating;
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    private Entity parseConcreteRating(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, String groupName) {
        return parseConcrete(query, matcher, childMap, groupName);
    }

    private Entity parseRatingGreatThan(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, String groupName) {
        return parseGreatThan(query, matcher, childMap, groupName);
    }

    private Entity parseRatingLessThan(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, String groupName) {
        return parseLessThan(query, matcher, childMap, groupName);
    }

    private Entity parseRatingRange(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, String lowRatingGroupName, String highRatingGroupName) {
        return parseRange(query, matcher, childMap, lowRatingGroupName, highRatingGroupName);
    }

    @Override
    NumberBasedEntity makeEntity(int start, int end, String text, double min, double max, boolean isConcrete) {
        return new RatingEntity(start, end, text, min, max, isConcrete);
    }


    @Override
    public String getName() {
        return "RatingParser";
    }

}
