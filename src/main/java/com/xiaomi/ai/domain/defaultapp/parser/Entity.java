package com.xiaomi.ai.domain.defaultapp.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app names and aliases the parser knows (the installed apps and the custom knowledge base,
 * added by the facade). They are found in a query before any other reading, and the facade hands
 * them to ASR as hot words.
 */
public class Entity {

    private final Set<String> entities = new LinkedHashSet<>();

    /**
     * Names are kept lower-cased, as queries are; blanks and repeats are dropped.
     */
    public synchronized void addEntity(Collection<String> names) {
        for (String name : names) {
            if (name != null && !name.trim().isEmpty()) {
                entities.add(name.trim().toLowerCase());
            }
        }
    }

    public synchronized List<String> entityList() {
        return new ArrayList<>(entities);
    }
}
