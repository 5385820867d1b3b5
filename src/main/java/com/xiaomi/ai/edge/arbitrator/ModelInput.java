/*
 * Holds the token id array and matching attention mask that Vocabulary.encode builds; the setters
 * return this so they can be chained.
 */
package com.xiaomi.ai.edge.arbitrator;

public class ModelInput {
    private int[] inputIds;
    private int[] maskIds;
    public int[] getInputIds() {
        return inputIds;
    }

    public int[] getMaskIds() {
        return maskIds;
    }

    public ModelInput setInputIds(int[] inputIds) {
        this.inputIds = inputIds;
        return this;
    }

    public ModelInput setMaskIds(int[] maskIds) {
        this.maskIds = maskIds;
        return this;
    }
}
