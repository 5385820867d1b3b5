/*
 * Mutable flag bean; car mode stays false until setCarMode is called.
 */
package com.xiaomi.ai.edge.common.model;

public class EdgeConfig {
    private boolean isCarMode;
    public boolean isCarMode() {
        return isCarMode;
    }

    public void setCarMode(boolean carMode) {
        isCarMode = carMode;
    }
}
