/*
 * Runtime exception built from a single message string, needing no throws clause.
 */
package com.xiaomi.ai.script.exception;

public class NoFoundLocalException extends RuntimeException {

    public NoFoundLocalException(String msg) {
        super(msg);
    }
}
