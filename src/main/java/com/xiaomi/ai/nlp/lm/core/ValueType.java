package com.xiaomi.ai.nlp.lm.core;

/** Which of the two scores of a trie node a value is. */
public enum ValueType {
    LOGPROB,
    LOGBOW
}
