/*
 * Two-state verdict of end-of-speech prediction: the query is either not yet finished or finished.
 */
package com.xiaomi.ai.eos.entity;

public enum EosType {
    NOT_FINISHED,
    FINISHED
}
