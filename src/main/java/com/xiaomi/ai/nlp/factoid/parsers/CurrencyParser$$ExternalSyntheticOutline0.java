/*
 * Returns the entity in treeMap keyed by the offset where the named group starts in the match, or
 * null if none is stored there.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;

import java.util.TreeMap;

public final /* synthetic */ class CurrencyParser$$ExternalSyntheticOutline0 {
    public static /* synthetic */ Object getEntityByGroup(Matcher matcher, String str, TreeMap treeMap) {
        return treeMap.get(Integer.valueOf(matcher.start(str)));
    }
}
