/*
 * Outcome of predict: ACCEPT for every early exit and error, and REJECT only when the model score
 * passes the threshold.
 */
package com.xiaomi.ai.helper.entity;

public enum RejectType {
    ACCEPT,
    REJECT
}
