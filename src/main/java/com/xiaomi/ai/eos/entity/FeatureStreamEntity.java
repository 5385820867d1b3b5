package com.xiaomi.ai.eos.entity;

/**
 * The features of one audio frame, as the EOS feature extractors give them.
 */
public class FeatureStreamEntity {
    private float[] feature;

    public float[] getFeature() {
        return feature;
    }

    public void setFeature(float[] feature) {
        this.feature = feature;
    }
}
