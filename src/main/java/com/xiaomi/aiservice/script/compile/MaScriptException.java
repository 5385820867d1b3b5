package com.xiaomi.aiservice.script.compile;

/**
 * An error while an MA script runs (undefined name, failed call, bad operand, ...).
 */
public class MaScriptException extends RuntimeException {
    public MaScriptException(String message) {
        super(message);
    }

    public MaScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
