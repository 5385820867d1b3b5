package com.xiaomi.ai.nlp.lm.util;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * An immutable pair with value equality; getKey/getLeft and getValue/getRight name the same two
 * elements.
 */
public class Pair<L, R> extends ImmutablePair<L, R> {

    public Pair(L left, R right) {
        super(left, right);
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }
}
