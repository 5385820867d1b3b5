/*
 * Describes one signal reading or command result: status, property and area ids, a numeric value,
 * an operation, exception details and a flag for whether the signal needs checking. The setters
 * for area, exception code, prop id, status and value return this for chaining. Those for
 * exception type, the need-check flag and operation return void, so a chain has to end before
 * calling them.
 */
package com.xiaomi.ai.local.interfaces.resource_provider.system_control;

public class Signal {
    /**
     * Codes for mStatus; setStatus takes any int and does not check against them.
     */
    public static final int STATUS_AVAILABLE = 0;
    public static final int STATUS_UNAVAILABLE = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Communication result codes, 0 for success and -1 for error; no method of this class reads
     * them.
     */
    public static final int STD_STATUS_COMMUNICATION_SUCCESS = 0;
    public static final int STD_STATUS_COMMUNICATION_ERROR = -1;

    /**
     * Codes meant for mExceptionType, from 0 for none up to 5; setExceptionType stores any int it
     * is given.
     */
    public static final int EXCEPTION_TYPE_NONE = 0;
    public static final int EXCEPTION_TYPE_DEVICE_BUSY = 1;
    public static final int EXCEPTION_TYPE_ACTION_INTERRUPT = 2;
    public static final int EXCEPTION_TYPE_HARDWARE = 3;
    public static final int EXCEPTION_TYPE_UNKOWN = 4;
    public static final int EXCEPTION_TYPE_NOT_CARE = 5;

    private int mStatus;
    private boolean mNeedCheckSignal;
    private int mPropId;
    private int mAreaId;
    /**
     * Number lets the value be integer or floating point; it defaults to null, which toString
     * prints as null.
     */
    private Number mValue;
    private int mOperation;
    private int mExceptionType;
    private int mExceptionCode;

    /**
     * The mNeedCheckSignal flag is left out of this text.
     */
    @Override
    public String toString() {
        return "Signal{" +
                "mStatus=" + mStatus +
                ", mPropId=" + mPropId +
                ", mAreaId=" + mAreaId +
                ", mValue=" + mValue +
                ", mOperation=" + mOperation +
                ", mExceptionType=" + mExceptionType +
                ", mExceptionCode=" + mExceptionCode +
                '}';
    }

    public int getAreaId() {
        return mAreaId;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }

    public int getExceptionType() {
        return mExceptionType;
    }

    public int getOperation() {
        return mOperation;
    }

    public int getPropId() {
        return mPropId;
    }

    public int getStatus() {
        return mStatus;
    }

    public Number getValue() {
        return mValue;
    }

    public boolean isNeedCheckSignal() {
        return mNeedCheckSignal;
    }

    public Signal setAreaId(int areaId) {
        mAreaId = areaId;
        return this;
    }

    public Signal setExceptionCode(int exceptionCode) {
        mExceptionCode = exceptionCode;
        return this;
    }

    public void setExceptionType(int exceptionType) {
        mExceptionType = exceptionType;
    }

    public void setNeedCheckSignal(boolean needCheckSignal) {
        mNeedCheckSignal = needCheckSignal;
    }

    public void setOperation(int operation) {
        mOperation = operation;
    }

    public Signal setPropId(int propId) {
        mPropId = propId;
        return this;
    }

    public Signal setStatus(int status) {
        mStatus = status;
        return this;
    }

    public Signal setValue(Number value) {
        mValue = value;
        return this;
    }
}
