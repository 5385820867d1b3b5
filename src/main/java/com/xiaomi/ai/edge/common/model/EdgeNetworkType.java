package com.xiaomi.ai.edge.common.model;

/**
 * The network the device is on when a request reaches the edge. OFFLINE makes the stricter ASR
 * threshold apply and skips waiting for an online ASR result.
 */
public enum EdgeNetworkType {
    OFFLINE,
    WIFI,
    MOBILE,
    UNKNOWN
}
