/*
 * Deprecated base for V3 domains that supplies no-op defaults for init, persistence and ASR hooks.
 * setData forwards to initEdge(Object), so overriding that one method changes both.
 */
package com.xiaomi.ai.edge.common.model;

import java.util.Collections;
import java.util.List;

@Deprecated
public abstract class EdgeDomainAbstract implements EdgeAnswerInterfaceV3, EdgeInitInterface, EdgePersistInterface {

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv requestEnv) {
        return Collections.emptyList();
    }

    @Override
    public boolean initEdge() {
        return true;
    }

    public boolean initEdge(Object data) {
        return true;
    }

    @Override
    public Object obtainPersistData() {
        return null;
    }

    @Override
    public boolean restoreFromPersistData(Object persistData) {
        return true;
    }

    @Override
    public boolean setData(Object data) {
        return initEdge(data);
    }

    @Override
    public boolean setInference(Inference inference) {
        // Returns false, declining any inference tool.
        return false;
    }
}
