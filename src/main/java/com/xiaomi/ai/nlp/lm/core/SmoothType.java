package com.xiaomi.ai.nlp.lm.core;

/** Smoothing methods; training always uses Katz back-off. */
public enum SmoothType {
    KATZ_BACKOFF
}
