package com.xiaomi.ai.nlp.lm.util;

public class Constant {
    /** Probabilities within this distance of 0 or 1 are treated as 0 or 1. */
    public static final double PROB_EPSILON = 1e-6;
}
