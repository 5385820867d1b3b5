// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.AIApiNameMapping, the ApiNameMapping IntentUtils loads by name.
package com.xiaomi.ai.api.intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AIApiNameMapping implements ApiNameMapping {
    private static final String PACKAGE = "com.xiaomi.ai.api.intent.";
    private static final Class<?> NONE = Void.class;

    private final Map<String, Class<?>> cache = new ConcurrentHashMap<>();

    /**
     * "IntentionEntity.X" is the entity class domain.X; "X.y" is the nested class y of domain.X or
     * of intent.X (e.g. "DialogTask.select"); a plain name is an action of class actions or a class
     * of this package ("general"). "Miai.X" and "Enum.X" name value types this stand-in has none of.
     */
    @Override
    public Class<?> findClass(String name) {
        Class<?> found = cache.computeIfAbsent(name, this::lookUp);
        return found == NONE ? null : found;
    }

    private Class<?> lookUp(String name) {
        String[] parts = name.split("\\.");
        Class<?> found = null;
        if (parts.length == 2 && parts[0].equals("IntentionEntity")) {
            found = load(PACKAGE + "domain." + parts[1]);
        } else if (parts.length == 2 && !parts[0].equals("Miai") && !parts[0].equals("Enum")) {
            found = load(PACKAGE + "domain." + parts[0] + "$" + parts[1]);
            if (found == null) {
                found = load(PACKAGE + parts[0] + "$" + parts[1]);
            }
        } else if (parts.length == 1) {
            found = load(PACKAGE + "actions$" + name);
            if (found == null) {
                found = load(PACKAGE + name);
            }
        }
        return found == null ? NONE : found;
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, false, AIApiNameMapping.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
