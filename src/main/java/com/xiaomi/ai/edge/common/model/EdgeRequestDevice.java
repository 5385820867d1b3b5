package com.xiaomi.ai.edge.common.model;

/**
 * The device that sent a request: its network, its category (such as "DEVICE/AUTOMOTIVE") and its
 * mode (such as "Automotive_Mi").
 */
public class EdgeRequestDevice {
    private EdgeNetworkType networkType = EdgeNetworkType.UNKNOWN;
    private String category;
    private String mode;

    public EdgeNetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(EdgeNetworkType networkType) {
        this.networkType = networkType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "EdgeRequestDevice{networkType=" + networkType + ", category=" + category + ", mode=" + mode + '}';
    }
}
