/*
 * Contract for running a model on a PredictRequest, returning a two-dimensional float output.
 */
package com.xiaomi.ai.eos.utils;

import com.xiaomi.ai.eos.entity.PredictRequest;

public interface Inference {
    float[][] run(PredictRequest predictRequest);

}
