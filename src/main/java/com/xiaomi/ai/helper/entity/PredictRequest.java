/*
 * Bundles the four inputs that RejectionProcessor passes to Inference.run: the audio feature
 * matrix, the query input, the rule feature vector and the position input.
 */
package com.xiaomi.ai.helper.entity;

public class PredictRequest {
    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters.
     */
    float[][] audioInput;
    float[] featureInput;
    int[] queryInput;
    int[] posInput;

    public PredictRequest() {
    }

    /**
     * Parameter order is audio, query, feature, position, which differs from the field order; the
     * arrays are stored without copying.
     */
    public PredictRequest(float[][] audioInput, int[] queryInput, float[] featureInput, int[] posInput) {
        this.audioInput = audioInput;
        this.queryInput = queryInput;
        this.featureInput = featureInput;
        this.posInput = posInput;
    }

    public float[][] getAudioInput() {
        return audioInput;
    }

    public float[] getFeatureInput() {
        return featureInput;
    }

    public int[] getPosInput() {
        return posInput;
    }

    public int[] getQueryInput() {
        return queryInput;
    }

    public void setAudioInput(float[][] audioInput) {
        this.audioInput = audioInput;
    }

    public void setFeatureInput(float[] featureInput) {
        this.featureInput = featureInput;
    }

    public void setPosInput(int[] posInput) {
        this.posInput = posInput;
    }

    public void setQueryInput(int[] queryInput) {
        this.queryInput = queryInput;
    }
}
