/*
 * Declares one model call that maps a prediction request to a float matrix.
 */
package com.xiaomi.ai.helper.utils;

import com.xiaomi.ai.helper.entity.PredictRequest;

/**
 * Model inference interface
 */
public interface Inference {

    float[][] run(PredictRequest predictRequest);
}
