/*
 * Base for V4 domains that supplies defaults for init, data, persistence, ASR normalization and
 * events; subclasses must supply getDomain, parse and provide. The default getSupportedEvent is
 * empty and handleEvent throws a RuntimeException. A subclass that lists events must therefore
 * also override handleEvent.
 */
package com.xiaomi.ai.edge.common.model;

import com.xiaomi.ai.api.common.Event;

import java.util.Collections;
import java.util.List;

/**
 * 适用于 「V4」领域规范的端云一体化接口抽象实现
 */

public abstract class EdgeDomainAbstractV4 implements EdgeAnswerInterfaceV4, EdgeInitInterface, EdgePersistInterface {

    @Override
    public boolean initEdge() {
        return true;
    }

    @Override
    public boolean setData(Object data) {
        return true;
    }

    @Override
    public EdgeResponse handleEvent(Event<?> event, EdgeRequestProps requestProps) {
        throw new RuntimeException("don't support handle event !");
    }

    @Override
    public List<String> getNormalizeDataForAsr(EdgeRequestEnv requestEnv) {
        return Collections.emptyList();
    }

    @Override
    public List<String> getSupportedEvent() {
        return Collections.emptyList();
    }

    @Override
    public Object obtainPersistData() {
        return null;
    }

    @Override
    public boolean restoreFromPersistData(Object persistData) {
        return true;
    }

}
