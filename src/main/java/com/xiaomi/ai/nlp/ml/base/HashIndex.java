/*
 * Assigns each distinct string key a dense integer index in order of first appearance and maps
 * indices back to keys. indexOf both looks keys up and, while adding is enabled, appends unseen
 * ones, so the map and the list stay in step and indexToKey.get(i) is the key mapped to i.
 */
package com.xiaomi.ai.nlp.ml.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashIndex {
    public static final int INVALID_IDX = -1;
    private boolean addKey;
    private Map<String, Integer> keyToIndex = new HashMap();
    private List<String> indexToKey = new ArrayList();

    public HashIndex() {
        this.addKey = true;
    }

    public synchronized int indexOf(String key) {
        if (this.keyToIndex.containsKey(key)) {
            return this.keyToIndex.get(key).intValue();
        } else if (!isAddKey()) {
            return -1;
        } else {
            // The new index is the current list size, so indices run 0, 1, 2 with no gaps; with
            // three keys stored, a fourth gets 3.
            int idx = this.indexToKey.size();
            this.keyToIndex.put(key, Integer.valueOf(idx));
            this.indexToKey.add(key);
            return idx;
        }
    }

    public String keyOf(int idx) {
        if (idx != -1 && idx < this.indexToKey.size()) {
            return this.indexToKey.get(idx);
        }
        return null;
    }

    public boolean containsKey(String key) {
        return this.keyToIndex.containsKey(key);
    }

    public Map<String, Integer> getKeyToIndex() {
        return this.keyToIndex;
    }

    public boolean isAddKey() {
        return this.addKey;
    }

    public void setAddKey(boolean addKey) {
        this.addKey = addKey;
    }

    public int size() {
        return this.indexToKey.size();
    }
}
