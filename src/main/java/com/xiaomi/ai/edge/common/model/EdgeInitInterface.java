package com.xiaomi.ai.edge.common.model;

import java.util.List;

/**
 * 用于给对应domain做一些初始化工作
 */
public interface EdgeInitInterface {

    /**
     * 做一些初始化工作，失败返回false，成功返回true
     */
    boolean initEdge();


    /**
     * 释放相应的初始化
     */
    boolean release();

    /**
     * 前置加载的domain需要初始化的数据
     *
     * @param data
     */
    boolean setData(Object data);

    /**
     * 前置加载的domain需要设置的的推理工具
     *
     * @param inference
     */
    boolean setInference(Inference inference);

    /**
     * edge capability automatically for ASR
     * @param edgeRequestEnv
     */
    List<String> getNormalizeDataForAsr(EdgeRequestEnv edgeRequestEnv);

}
