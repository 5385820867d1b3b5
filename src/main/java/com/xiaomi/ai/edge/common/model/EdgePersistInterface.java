package com.xiaomi.ai.edge.common.model;

/**
 * A domain whose loaded data can be taken out and put back, so it can be cached between runs.
 */
public interface EdgePersistInterface {

    Object obtainPersistData();

    boolean restoreFromPersistData(Object persistData);
}
