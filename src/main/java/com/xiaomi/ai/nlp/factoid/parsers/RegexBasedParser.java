/*
 * Runs a regex over the merged low-level result pattern and replaces each match that yields an
 * entity with that entity's tag. The abstract hooks supply the regex, the low-level entity types
 * to merge first, the type to store results under and the per-match entity builder. The entity map
 * handed to parseEntity is keyed in the same pattern coordinates the matcher reports. The query
 * itself is passed along so the builder can cut entity text from it.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.ExtractInstance;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.List;
import java.util.TreeMap;

/**
 * A base class for regex-based parsers.
 */
public abstract class RegexBasedParser extends Parser {

    /**
     * This method returns the entity type that current parser
     * intends to produce.
     *
     * @return entity type
     */
    protected abstract EntityType getEntityType();

    protected abstract List<EntityType> getLowLevelEntityTypes();

    protected abstract Pattern getPattern();

    /**
     * This method builds an entity if current regular expression matches
     */
    protected abstract Entity parseEntity(String query, Matcher matcher, TreeMap<Integer, Entity> childMap, DateTime referenceTime, DebugTool debugTool, boolean debug);

    /**
     * Writes a message only when debug is set, naming the group that matched and this parser's
     * class.
     */
    protected void debugMatchingGroup(boolean debug, DebugTool debugTool, String msg) {
        if (debug) {
            debugTool.outputDebugInfo(String.format("matching group <%s> in parser <%s>", msg, this.getClass().getName()));
        }
    }

    @Override
    public void parse(ExtractInstance extractInstance, boolean debug) {
        DebugTool debugTool = extractInstance.getDebugTool();
        String query = extractInstance.getQuery();

        DateTime referenceTime = extractInstance.getRefDate();
        StringBuilder resultPatternBuilder = new StringBuilder();
        TreeMap<Integer, Entity> childMap = new TreeMap<>();
        ParseResult lowLevelParseResult = mergeLowLevelParseResults(extractInstance, getLowLevelEntityTypes());
        String renewedResultPattern = lowLevelParseResult.getResultPattern();
        TreeMap<Integer, Entity> renewedEntityMap = lowLevelParseResult.getEntityMap();

        int indexOffset = 0;
        int index = 0;
        Matcher matcher = getPattern().matcher(renewedResultPattern);
        // find(index) restarts the search at index, and index only moves to matcher.end(), so each
        // search resumes after the previous match.
        while (matcher.find(index)) {
            Entity entity = parseEntity(query, matcher, renewedEntityMap, referenceTime, debugTool, debug);
            if (entity == null) {
                // A match that yields no entity is copied unchanged, and scanning resumes after
                // it.
                resultPatternBuilder.append(renewedResultPattern.substring(index, matcher.end()));
            } else {
                resultPatternBuilder.append(renewedResultPattern.substring(index, matcher.start()));
                resultPatternBuilder.append(entity.getEntityTag());
                // The key is the tag's position in this parser's output, shifted by the length
                // change of every earlier replacement.
                childMap.put(matcher.start() + indexOffset, entity);
                indexOffset += entity.getEntityTag().length() - (matcher.end() - matcher.start());
            }
            index = matcher.end();
        }
        resultPatternBuilder.append(renewedResultPattern.substring(index));

        // When no match produced an entity, nothing is stored for this entity type and no debug
        // output is written.
        if (childMap.size() > 0) {
            ParseResult parseResult = new ParseResult(resultPatternBuilder.toString(), childMap);
            extractInstance.setParseResult(getEntityType(), parseResult);
            if (debug) {
                outputDebugInfo(debugTool, parseResult);
            }
        }
    }

}
