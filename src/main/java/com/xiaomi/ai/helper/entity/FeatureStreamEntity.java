/*
 * Holds one frame's feature vectors; ExtractFeatureFromByteStream sets only fftFeature, 128 values
 * long, and leaves fbankFeature unset.
 */
package com.xiaomi.ai.helper.entity;

public class FeatureStreamEntity {
    private float[] fbankFeature;
    private float[] fftFeature;

    public float[] getFbankFeature() {
        return fbankFeature;
    }

    public float[] getFftFeature() {
        return fftFeature;
    }

    public void setFbankFeature(float[] fbankFeature) {
        this.fbankFeature = fbankFeature;
    }

    public void setFftFeature(float[] fftFeature) {
        this.fftFeature = fftFeature;
    }
}
