package com.xiaomi.ai.nlp.lm.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Exact-match index of a key list: each key maps to its position in the list it was built from. */
public class DoubleArrayTrie {
    private Map<String, Integer> index = new HashMap<>();

    /** Returns 0 on success, -1 if a key repeats. */
    public int build(List<String> keys) {
        Map<String, Integer> built = new HashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            if (built.put(keys.get(i), i) != null) {
                return -1;
            }
        }
        index = built;
        return 0;
    }

    /** The key's position, or -1. */
    public int exactMatchSearch(String key) {
        Integer i = index.get(key);
        return i == null ? -1 : i;
    }
}
