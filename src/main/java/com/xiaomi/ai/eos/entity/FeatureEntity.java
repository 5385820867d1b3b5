/*
 * Wraps the two-dimensional float feature matrix that predict passes to the model as audio input.
 */
package com.xiaomi.ai.eos.entity;

public class FeatureEntity {
    private float[][] feature;

    public float[][] getFeature() {
        return feature;
    }

    public void setFeature(float[][] feature) {
        this.feature = feature;
    }
}
