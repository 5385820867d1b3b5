/*
 * Holds an immutable key and value with value equality: two pairs are equal when both keys and
 * both values match by Objects.equals, so nulls are allowed, and the hash code agrees with that.
 */
package com.xiaomi.ai.nlp.factoid.utils;

import java.util.Objects;

public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        // Prints as (key, value), with a null element shown as null.
        return "(" + key + ", " + value + ")";
    }
}
