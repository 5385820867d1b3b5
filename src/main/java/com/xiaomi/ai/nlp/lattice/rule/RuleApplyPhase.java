package com.xiaomi.ai.nlp.lattice.rule;

/**
 * When rules run: on the whole lattice before the best path is decoded, or on the best path after.
 */
public enum RuleApplyPhase {
    BEFORE_DECODING(false),
    AFTER_DECODING(true);

    private final boolean applyBestPath;

    RuleApplyPhase(boolean applyBestPath) {
        this.applyBestPath = applyBestPath;
    }

    public boolean isApplyBestPath() {
        return applyBestPath;
    }
}
