/*
 * Bundles three model inputs: an audio feature matrix, query token ids and the matching query
 * mask, mirroring PredictRequest field for field.
 */
package com.xiaomi.ai.eos.entity;

public class ModelInputEntity {
    private float[][] audioInput;
    private int[] queryInput;
    private int[] queryMaskInput;

    /**
     * Stores the given arrays by reference, so later changes made by the caller show through the
     * getters.
     */
    public ModelInputEntity(float[][] audioInput, int[] queryInput, int[] queryMaskInput) {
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
