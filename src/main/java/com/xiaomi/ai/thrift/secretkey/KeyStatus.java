package com.xiaomi.ai.thrift.secretkey;

import org.apache.thrift.TEnum;

/**
 * The status of a secret key (Thrift enum, field 8 of SecretKeyInfo). SecretKeyInfo only holds,
 * compares and hashes it through getValue(); no line names a status, so none is listed here.
 */
public enum KeyStatus implements TEnum {
    ;

    private final int value;

    KeyStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
