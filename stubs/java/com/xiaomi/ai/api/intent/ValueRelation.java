// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.ValueRelation: how the values of a merged slot relate.
package com.xiaomi.ai.api.intent;

public enum ValueRelation {
    and("&"), or("|"), not("!");

    private final String name;

    ValueRelation(String name) {
        this.name = name;
    }

    /** The operator text, e.g. "|" for or. */
    public String getName() {
        return name;
    }

    /** The relation written as {@code name}; null for any other text. */
    public static ValueRelation find(String name) {
        for (ValueRelation relation : values()) {
            if (relation.name.equals(name)) {
                return relation;
            }
        }
        return null;
    }
}
