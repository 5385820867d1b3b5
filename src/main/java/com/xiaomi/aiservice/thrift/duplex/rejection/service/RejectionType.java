package com.xiaomi.aiservice.thrift.duplex.rejection.service;

import org.apache.thrift.TEnum;

/**
 * Whether a duplex query is accepted or rejected (Thrift enum).
 */
public enum RejectionType implements TEnum {
    ACCEPT(0),
    REJECT(1);

    private final int value;

    RejectionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * The constant with the given Thrift value, or null.
     */
    public static RejectionType findByValue(int value) {
        switch (value) {
            case 0:
                return ACCEPT;
            case 1:
                return REJECT;
            default:
                return null;
        }
    }
}
