/*
 * Recognises money amounts written with 元/块, 角/毛 and 分 over <Number> tags, and turns each match
 * into a CurrencyEntity holding the value in yuan. The static alternation covers every combination
 * of the three units. parseEntity finds which alternative matched from its named groups and calls
 * parseCurrency with group names for the units present and null for the rest. parseCurrency reads
 * each unit's NumberEntity from lowLevelEntities by the group's start offset, sums the scaled
 * values and cuts the entity text from the span the units cover.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.CurrencyEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.NumberEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CurrencyParser extends RegexBasedParser {

    private static Pattern pattern;

    static {
        // Longer combinations come first because alternatives are tried in order at each position:
        // "3元5角2分" must match yuan1 rather than stopping at the yuan4 form "3元". yuan2 requires an
        // explicit 分, so a bare trailing number after 元 falls to yuan3 and counts as 角: "3块5"
        // gives 3.5.
        List<String> patterns = Arrays.asList(
           "(?<yuan1>" + "<Number>" + ")" + "(?:元|块)" + "(?<jiao1>" + "<Number>" + ")" + "(?:角|毛)" + "(?<fen1>" + "<Number>" + ")分?",
           "(?<yuan2>" + "<Number>" + ")" + "(?:元|块)" + "(?<fen2>" + "<Number>" + ")分",
           "(?<yuan3>" + "<Number>" + ")" + "(?:元|块)" + "(?<jiao3>" + "<Number>" + ")" + "(?:角|毛)?",
           "(?<yuan4>" + "<Number>" + ")" + "(?:元|块)",
           "(?<jiao5>" + "<Number>" + ")" + "(?:角|毛)" + "(?<fen5>" + "<Number>" + ")分?",
           "(?<jiao6>" + "<Number>" + ")" + "(?:角|毛)",
           "(?<fen7>" + "<Number>" + ")分"
           );
        pattern = Pattern.compile(StringUtils.join(patterns, "|"));
    }

    private static List<EntityType> lowLevelEntityTypes = Collections.singletonList(EntityType.Number);

    public CurrencyParser() {
    }

    /**
     * Group names may be null for absent units, and every call from parseEntity passes at least
     * one non-null name. start stays -1 until the first present unit sets it, so it comes from the
     * largest unit present. end is overwritten by each present unit, so it ends at the smallest
     * one.
     */
    private Entity parseCurrency(String text, Matcher m,
                                 TreeMap<Integer, Entity> lowLevelEntities,
                                 String yuan, String jiao, String fen) {
        double yuanNum = 0;
        double jiaoNum = 0;
        double fenNum = 0;
        int start = -1;
        int end = text.length();
        if (yuan != null) {
            // The cast expects the entity stored at the group's start offset to be a NumberEntity,
            // the only lower-level type this parser declares.
            NumberEntity yuanEntity = (NumberEntity) CurrencyParser$$ExternalSyntheticOutline0.getEntityByGroup(m, yuan, lowLevelEntities);
            yuanNum = yuanEntity.getValue();
            start = expandStart(m, yuan, yuanEntity);
            end = expandEnd(m, yuan, yuanEntity);
        }
        if (jiao != null) {
            NumberEntity jiaoEntity = (NumberEntity) CurrencyParser$$ExternalSyntheticOutline0.getEntityByGroup(m, jiao, lowLevelEntities);
            jiaoNum = jiaoEntity.getValue();
            if (start == -1) {
                start = expandStart(m, jiao, jiaoEntity);
            }
            end = expandEnd(m, jiao, jiaoEntity);
        }
        if (fen != null) {
            NumberEntity fenEntity = (NumberEntity) CurrencyParser$$ExternalSyntheticOutline0.getEntityByGroup(m, fen, lowLevelEntities);
            fenNum = fenEntity.getValue();
            if (start == -1) {
                start = expandStart(m, fen, fenEntity);
            }
            end = expandEnd(m, fen, fenEntity);
        }

        // Example: "3元5角2分" gives 3 + 5*0.1 + 2*0.01 = 3.52, held as a double and so only
        // approximately.
        double val = yuanNum + jiaoNum * 0.1 + fenNum * 0.01;
        String valText = text.substring(start, end);
        return new CurrencyEntity(start, end, valText, val);
    }

    /**
     * Branches follow the alternation order; the debug labels name the unit combination rather
     * than the group.
     */
    @Override
    protected Entity parseEntity(String text, Matcher m,
                                 TreeMap<Integer, Entity> lowLevelEntities,
                                 DateTime refDateTime, DebugTool debugTool, boolean isMock) {
        if (m.group("yuan1") != null) {
            debugMatchingGroup(isMock, debugTool, "yuanJiaoFen");
            return parseCurrency(text, m, lowLevelEntities, "yuan1", "jiao1", "fen1");
        } else if (m.group("yuan2") != null) {
            debugMatchingGroup(isMock, debugTool, "yuanFen");
            return parseCurrency(text, m, lowLevelEntities, "yuan2", null, "fen2");
        } else if (m.group("yuan3") != null) {
            debugMatchingGroup(isMock, debugTool, "yuanJiao");
            return parseCurrency(text, m, lowLevelEntities, "yuan3", "jiao3", null);
        } else if (m.group("yuan4") != null) {
            debugMatchingGroup(isMock, debugTool, "yuan");
            return parseCurrency(text, m, lowLevelEntities, "yuan4", null, null);
        } else if (m.group("jiao5") != null) {
            debugMatchingGroup(isMock, debugTool, "jiaoFen");
            return parseCurrency(text, m, lowLevelEntities, null, "jiao5", "fen5");
        } else if (m.group("jiao6") != null) {
            debugMatchingGroup(isMock, debugTool, "jiao");
            return parseCurrency(text, m, lowLevelEntities, null, "jiao6", null);
        } else if (m.group("fen7") != null) {
            debugMatchingGroup(isMock, debugTool, "fen");
            return parseCurrency(text, m, lowLevelEntities, null, null, "fen7");
        } else {
            debugMatchingGroup(isMock, debugTool, "None");
            return null;
        }
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Currency;
    }

    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    public String getName() {
        return "CurrencyParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }
}
