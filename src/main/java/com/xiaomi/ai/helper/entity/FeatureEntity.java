/*
 * Holds two-dimensional feature matrices for an audio span; RejectionProcessor reads only the fft
 * matrix and feeds it as the model's audio input.
 */
package com.xiaomi.ai.helper.entity;

public class FeatureEntity {
    private float[][] fbankFeature;
    private float[][] fftFeature;

    public float[][] getFbankFeature() {
        return fbankFeature;
    }

    public float[][] getFftFeature() {
        return fftFeature;
    }

    public void setFbankFeature(float[][] fbankFeature) {
        this.fbankFeature = fbankFeature;
    }

    public void setFftFeature(float[][] fftFeature) {
        this.fftFeature = fftFeature;
    }
}
