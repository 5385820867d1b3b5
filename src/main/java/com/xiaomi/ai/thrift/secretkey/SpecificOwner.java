package com.xiaomi.ai.thrift.secretkey;

public enum SpecificOwner {
    ShuiDi(1), 
    RsaIssuer(2);

    /**
     * Numbering starts at 1, so findByValue returns null for 0 and any other unknown value.
     */
    private final int value;

    private SpecificOwner(int value) {
        this.value = value;
    }

    /**
     * @return int (ShuiDi:1, RsaIssuer:2)
     */
    public int getValue() {
        return value;
    }
    
    /**
     * Find a the enum type by its integer value, as defined in the Thrift IDL.
     * @return null if the value is not found.
     */
    public static SpecificOwner findByValue(int value) { 
        switch (value) {
            case 1:
                return ShuiDi;
            case 2:
                return RsaIssuer;
            default:
                return null;
        }
    }
}
