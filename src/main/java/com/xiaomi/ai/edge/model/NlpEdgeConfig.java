/*
 * Device setting that defaults to PHONE.
 */
package com.xiaomi.ai.edge.model;

public class NlpEdgeConfig {

    private Device device = Device.PHONE;

    public Device getDevice() {
        return device;
    }

    /**
     * Returns this so calls can be chained.
     */
    public NlpEdgeConfig setDevice(Device device) {
        this.device = device;
        return this;
    }

    public enum Device {
        PHONE, // 手机
        CAR // 车机
    }
}
