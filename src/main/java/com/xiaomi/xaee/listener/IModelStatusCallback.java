package com.xiaomi.xaee.listener;

/**
 * Declares no methods, so implementing it requires nothing.
 */
public interface IModelStatusCallback {
}
