/*
 * Recognises age expressions (lower bounds, upper bounds, ranges and single ages) in text where
 * numbers already appear as the tag <Number>, and turns each match into an AgeEntity. One regex
 * alternation is built statically and shared by all instances. The parseEntity override works out
 * which alternative matched from its named group. It then hands that group to the inherited
 * NumberBasedParser helper for a greater-than, less-than, range or concrete value. makeEntity
 * fixes the entity type that the bounds are wrapped in.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.AgeEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberBasedEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class AgeParser extends NumberBasedParser {

    private static Pattern pattern;

    static {
        // Alternatives are tried left to right at each position, so the bound and range forms come
        // before the bare concreteAge form; otherwise "18岁以上" would stop at "18岁". The literal
        // <Number> matches the placeholder tag of a Number entity, not digits.
        List<String> patterns = Arrays.asList(
                "(?:大于|高于|超过|不低于)" + "(?<greatThan1>" + "<Number>" + ")" + "岁半?",
                "(?<greatThan2>" + "<Number>" + ")" + "岁半?以上",
                "(?:小于|低于|不超过|不高于)" + "(?<lessThan1>" + "<Number>" + ")" + "岁半?",
                "(?<lessThan2>" + "<Number>" + ")" + "岁半?以下",
                "(?<lowAge>" + "<Number>" + ")" + "岁?半?" + "(?:到|至)" + "(?<highAge>" + "<Number>" + ")" + "岁半?",
                "(?<concreteAge>" + "<Number>" + ")" + "岁半?"
                );
        pattern  = Pattern.compile(StringUtils.join(patterns, "|"));
    }

    /**
     * Number is the only lower-level type whose tag the pattern refers to.
     */
    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    public AgeParser() {
    }


    /**
     * Groups are checked in the same order as the alternation. Within one match only the chosen
     * alternative's groups are non-null, so one branch fires and passes its group name to the
     * helper that reads it. If no group is set, "None" is logged and no entity is returned.
     */
    @Override
    protected Entity parseEntity(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities,
                                 DateTime refDateTime, DebugTool debugTool, boolean isMock) {
        if (m.group("greatThan1") != null) {
            debugMatchingGroup(isMock, debugTool, "greatThan1");
            return parseAgeGreatThan(text, m, lowLevelEntities, "greatThan1");
        } else if (m.group("greatThan2") != null) {
            debugMatchingGroup(isMock, debugTool, "greatThan2");
            return parseAgeGreatThan(text, m, lowLevelEntities, "greatThan2");
        } else if (m.group("lessThan1") != null) {
            debugMatchingGroup(isMock, debugTool, "lessThan1");
            return parseAgeLessThan(text, m, lowLevelEntities, "lessThan1");
        } else if (m.group("lessThan2") != null) {
            debugMatchingGroup(isMock, debugTool, "lessThan2");
            return parseAgeLessThan(text, m, lowLevelEntities, "lessThan2");
        } else if (m.group("lowAge") != null) {
            debugMatchingGroup(isMock, debugTool, "lowAge and highAge");
            return parseAgeRange(text, m, lowLevelEntities, "lowAge", "highAge");
        } else if (m.group("concreteAge") != null) {
            debugMatchingGroup(isMock, debugTool, "concreteAge");
            return parseConcreteAge(text, m, lowLevelEntities, "concreteAge");
        } else {
            debugMatchingGroup(isMock, debugTool, "None");
            return null;
        }
    }

    /**
     * These wrappers forward unchanged to the NumberBasedParser helper of the same kind, keeping
     * the group name the helper reads.
     */
    private Entity parseAgeGreatThan(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities, String g) {
        return parseGreatThan(text, m, lowLevelEntities, g);
    }

    private Entity parseAgeLessThan(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities, String g) {
        return parseLessThan(text, m, lowLevelEntities, g);
    }

    private Entity parseAgeRange(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities, String glow, String ghigh) {
        return parseRange(text, m, lowLevelEntities, glow, ghigh);
    }

    private Entity parseConcreteAge(String text, Matcher m, TreeMap<Integer, Entity> lowLevelEntities, String g) {
        return parseConcrete(text, m, lowLevelEntities, g);
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Age;
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    public String getName() {
        return "AgeParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

    /**
     * This overrides the base-class factory so that the low/high bounds and validity flag for the
     * span start..end are wrapped in an AgeEntity.
     */
    @Override
    NumberBasedEntity makeEntity(int start, int end, String text, double low, double high, boolean valid) {
        return new AgeEntity(start, end, text, low, high, valid);
    }
}
