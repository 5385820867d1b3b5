/*
 * Pairs an audio feature matrix with an integer query input. The constructor stores both arrays as
 * given, without copying, so later changes to those arrays show through the getters.
 */
package com.xiaomi.ai.helper.entity;

public class ModelInputEntity {
    private float[][] audioInput;
    private int[] queryInput;

    public ModelInputEntity(float[][] audioInput, int[] queryInput) {
        this.audioInput = audioInput;
        this.queryInput = queryInput;
    }

    public float[][] getAudioInput() {
        return audioInput;
    }

    public int[] getQueryInput() {
        return queryInput;
    }

    public void setAudioInput(float[][] audioInput) {
        this.audioInput = audioInput;
    }

    public void setQueryInput(int[] queryInput) {
        this.queryInput = queryInput;
    }
}
