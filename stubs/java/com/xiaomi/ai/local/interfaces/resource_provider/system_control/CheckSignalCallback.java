package com.xiaomi.ai.local.interfaces.resource_provider.system_control;

/**
 * Stand-in for the signal-check callback of the maker's local-skill SDK (host SPI): the host
 * reports the result of a vehicle signal check.
 */
public interface CheckSignalCallback {
    void onGetResult(CheckSignalResponse checkSignalResponse);
}
