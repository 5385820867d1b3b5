package com.xiaomi.ai.nlp.factoid.parsers;

import com.xiaomi.ai.nlp.factoid.entities.Entity;

import java.util.Objects;
import java.util.TreeMap;

/**
 * The output of one parser: the query with each recognised entity replaced by its tag, and the
 * entities keyed by the offset of their tag in that pattern.
 */
public class ParseResult {
    private final String resultPattern;
    private final TreeMap<Integer, Entity> entityMap;

    public ParseResult(String resultPattern, TreeMap<Integer, Entity> entityMap) {
        this.resultPattern = resultPattern;
        this.entityMap = entityMap;
    }

    public String getResultPattern() {
        return resultPattern;
    }

    public TreeMap<Integer, Entity> getEntityMap() {
        return entityMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParseResult)) {
            return false;
        }
        ParseResult other = (ParseResult) o;
        return Objects.equals(resultPattern, other.resultPattern) && Objects.equals(entityMap, other.entityMap);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resultPattern, entityMap);
    }
}
