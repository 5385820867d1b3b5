package com.xiaomi.ai.thrift.secretkey;

/**
 * 标识sid所处的组，本机组和全局组
 */
public enum SidGroup {
    /**
     * 本机
     */
    Local(0), 
    /**
     * 全局
     */
    Global(1);

    /**
     * Integer used on the wire; findByValue maps it back, so values must stay unique.
     */
    private final int value;

    private SidGroup(int value) {
        this.value = value;
    }

    /**
     * @return int (本机:0, 全局:1)
     */
    public int getValue() {
        return value;
    }
    
    /**
     * Find a the enum type by its integer value, as defined in the Thrift IDL.
     * @return null if the value is not found.
     */
    public static SidGroup findByValue(int value) { 
        switch (value) {
            case 0:
                return Local;
            case 1:
                return Global;
            default:
                return null;
        }
    }
}
