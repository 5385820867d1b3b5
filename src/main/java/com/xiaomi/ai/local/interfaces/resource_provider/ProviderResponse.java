/*
 * Generic provider response pairing data of type T with a status code and an error message;
 * chained setters return the same instance, and toString prints all three fields.
 */
package com.xiaomi.ai.local.interfaces.resource_provider;

public class ProviderResponse<T> {
    /**
     * Package access, so classes in this package can read data without the getter.
     */
    T data;
    private String errorMsg;
    private Integer stdStatus;

    @Override
    public String toString() {
        return "ProviderResponse{stdStatus=" + stdStatus + ", errorMsg='" + errorMsg + '\'' + ", data=" + data + '}';
    }

    public T getData() {
        return this.data;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public Integer getStdStatus() {
        return this.stdStatus;
    }

    public ProviderResponse<T> setData(T data) {
        this.data = data;
        return this;
    }

    public ProviderResponse<T> setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public ProviderResponse<T> setStdStatus(Integer stdStatus) {
        this.stdStatus = stdStatus;
        return this;
    }
}
