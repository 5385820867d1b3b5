/*
 * Assigns each distinct string a dense int id in first-seen order and maps ids back to strings.
 * Two structures stay in step: a map from key to id and a list indexed by id.
 */
package com.xiaomi.ai.nlp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * string to index  int index to string
 */

public class HashIndex {
  private Map<String, Integer> keyToIndex;
  private List<String> indexToKey;

  public HashIndex() {
    this.keyToIndex = new HashMap<>();
    this.indexToKey = new ArrayList<>();
  }


  /**
   * 加锁
   */
  public synchronized int indexOf(String item) {
    if (keyToIndex.containsKey(item)) {
      return keyToIndex.get(item);
    } else {
      // The new id equals the list size before the add, so ids run 0, 1, 2 and so on with no gaps.
      int value = indexToKey.size();
      keyToIndex.put(item, value);
      indexToKey.add(item);
      return value;
    }
  }

  public String keyOf(int value) {
    // Returns null for -1 and for any id at or past the current size.
    if (value != -1 && value < indexToKey.size()) {
      return indexToKey.get(value);
    }

    return null;
  }

  public boolean containsKey(String key) {
    return keyToIndex.containsKey(key);
  }

  /**
   * Returns the internal map itself, not a copy.
   */
  public Map<String, Integer> getKeyToIndex() {
    return keyToIndex;
  }

  public int size() {
    return indexToKey.size();
  }


}
