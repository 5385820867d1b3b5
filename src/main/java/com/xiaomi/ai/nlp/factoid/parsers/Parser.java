/*
 * Base for all parsers, holding the bookkeeping between query positions and result-pattern
 * positions. A result pattern is the query with each accepted entity's text replaced by its tag.
 * An entity map keys each entity by where its tag starts in that pattern, while the entity itself
 * keeps its query span. mergeLowLevelParseResults builds such a pattern from earlier parsers'
 * results and getEntityByGroup finds the entity under a regex group. getStartByLastEntity,
 * expandStart and expandEnd turn pattern offsets back into query offsets.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.ExtractInstance;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A base class of all parsers
 */
public abstract class Parser {

    public abstract String getName();

    /**
     * The entity whose tag starts where the named group starts in the pattern, or null.
     */
    protected static Entity getEntityByGroup(Matcher matcher, String groupName, TreeMap<Integer, Entity> entityMap) {
        // This lookup works because map keys are pattern positions, the same coordinates the
        // matcher reports for its groups.
        return entityMap.get(matcher.start(groupName));
    }

    public abstract void parse(ExtractInstance in, boolean debug);

    /**
     * Maps a position in the result pattern back to the query, using the last child entity
     * that starts before longParentStartIndex.
     */
    protected int getStartByLastEntity(final int longParentStartIndex, TreeMap<Integer, Entity> childMap) {
        int preEntityEnd = 0;
        int preEntityStart = 0;
        Entity entity = null;
        // Keys arrive in ascending order, so after the loop entity is the last one whose tag
        // starts before longParentStartIndex; with none, the pattern index is returned unchanged.
        for (int start : childMap.keySet()) {
            if (start >= longParentStartIndex) {
                break;
            }
            entity = childMap.get(start);
            preEntityStart = start + entity.getEntityTag().length();
            preEntityEnd = entity.getEnd();
        }

        if (entity != null) {
            // The result is the entity's query end plus the distance past its tag: key 2, tag
            // length 8, query end 3 and pattern index 12 give 3 + 12 - 10 = 5.
            return preEntityEnd + longParentStartIndex - preEntityStart;
        }
        return longParentStartIndex;
    }

    protected ParseResult mergeLowLevelParseResults(ExtractInstance in, List<EntityType> lowLevelEntityTypes) {
        String query = in.getQuery();
        List<Entity> lowLevelEntities = new ArrayList<>(16);
        for (EntityType entityType : lowLevelEntityTypes) {
            if (!in.containsParseRueult(entityType)) {
                continue;
            }
            Set<ParseResult> parseResults = in.getParseResult(entityType);
            for (ParseResult parseResult : parseResults) {
                lowLevelEntities.addAll(parseResult.getEntityMap().values());
            }
        }

        // Start ascending, and on equal starts the longer entity first, so the greedy pass below
        // keeps the longest of several entities that begin at the same place.
        Collections.sort(lowLevelEntities, new Comparator<Entity>() {
            @Override
            public int compare(Entity o1, Entity o2) {
                int diff = o1.getStart() - o2.getStart();
                return diff == 0 ? o2.getEnd() - o1.getEnd() : diff;
            }
        });

        TreeMap<Integer, Entity> resultEntityMap = new TreeMap<>();
        StringBuilder resultPatternBuilder = new StringBuilder();
        int index = 0;
        int indexOffset = 0;
        for (int i = 0; i < lowLevelEntities.size(); i++) {
            Entity entity = lowLevelEntities.get(i);
            int entityStart = entity.getStart();
            int entityEnd = entity.getEnd();
            String entityTag = entity.getEntityTag();
            // An entity that starts inside one already taken is dropped; with no entities at all
            // the pattern is the whole query and the map is empty.
            if (entityStart < index) {
                continue;
            }
            resultPatternBuilder.append(query.substring(index, entityStart));
            resultPatternBuilder.append(entityTag);
            // The key is the tag's position in the merged pattern; indexOffset carries the length
            // change of every tag written so far.
            resultEntityMap.put(entityStart + indexOffset, entity);
            indexOffset += entityTag.length() - (entityEnd - entityStart);
            index = entity.getEnd();
        }
        resultPatternBuilder.append(query.substring(index));
        return new ParseResult(resultPatternBuilder.toString(), resultEntityMap);
    }

    protected void outputDebugInfo(DebugTool debugTool, ParseResult parseResult) {
        JsonObject json = new JsonObject();
        json.addProperty("parser", this.getClass().getName());
        json.addProperty("pattern", parseResult.getResultPattern());
        JsonArray jArray = new JsonArray();
        for (Map.Entry<Integer, Entity> entry : parseResult.getEntityMap().entrySet()) {
            jArray.add(entry.getValue().toJson());
        }
        json.add("entities", jArray);
        debugTool.outputDebugInfo(json.toString());
    }

    /**
     * Expands the end of the given entity to the end of the whole match.
     *
     * @return returns -1 if entity is null
     */
    protected int expandEnd(Matcher matcher, String groupName, Entity entity) {
        if (entity == null) {
            return -1;
        }

        int matchEnd = matcher.end(groupName);
        // Adds the literal text between the group end and the match end to the entity's query end;
        // this relies on that stretch holding no other tag, so its pattern length equals its query
        // length.
        int result = matcher.end() - matchEnd + entity.getEnd();
        return result;
    }

    /**
     * Expands the start of the given entity to the start of the whole match.
     *
     * @return returns -1 if entity is null
     */
    protected int expandStart(Matcher matcher, String groupName, Entity entity) {
        if (entity == null) {
            return -1;
        }
        // Same idea at the front: in a match on "过<Number>" the group starts one character in, so
        // the start moves back by one from the number's query start.
        return entity.getStart() - (matcher.start(groupName) - matcher.start());
    }

}
