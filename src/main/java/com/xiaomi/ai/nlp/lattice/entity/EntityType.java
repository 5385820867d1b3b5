package com.xiaomi.ai.nlp.lattice.entity;

/**
 * Where a lattice entity came from: the dictionary, a rule of each kind, factoid extraction, ...
 * PriorityAggregator ranks them.
 */
public enum EntityType {
    INIT_PARSED_ENTITY,
    ALIAS_ENTITY,
    QC_PARSED_ENTITY,
    TRANSFORM_PARSED_ENTITY,
    MERGE_PARSED_ENTITY,
    NORM_PARSED_ENTITY,
    CONSTRAINT_PARSED_ENTITY,
    HINTS_PARSED_ENTITY,
    PRIORITY_ENTITY,
    BIGRAM_ENTITY,
    FACTOID_PARSED_ENTITY,
    NUMBER_NAME,
    FUZZY_SYLLABLES_ENTITY
}
