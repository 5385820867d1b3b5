/*
 * Model input that EosProcessor.predict builds from cached audio features plus the query's ids and
 * mask, then hands to Inference.run. Fields are package-private, so other entity classes can read
 * them without the getters.
 */
package com.xiaomi.ai.eos.entity;

public class PredictRequest {
    float[][] audioInput;
    int[] queryInput;
    int[] queryMaskInput;

    /**
     * Leaves all three arrays null for filling through the setters.
     */
    public PredictRequest(){

    }

    public PredictRequest(float[][] audioInput, int[] queryInput, int[] queryMaskInput) {
        this.audioInput = audioInput;
        this.queryInput = queryInput;
        this.queryMaskInput = queryMaskInput;
    }

    public float[][] getAudioInput() {
        return audioInput;
    }

    public int[] getQueryInput() {
        return queryInput;
    }

    public int[] getQueryMaskInput() {
        return queryMaskInput;
    }

    public void setAudioInput(float[][] audioInput) {
        this.audioInput = audioInput;
    }

    public void setQueryInput(int[] queryInput) {
        this.queryInput = queryInput;
    }

    public void setQueryMaskInput(int[] queryMaskInput) {
        this.queryMaskInput = queryMaskInput;
    }
}
