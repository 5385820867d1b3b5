/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package com.xiaomi.ai.script.exception;

public class LoadFileException extends RuntimeException {

    public LoadFileException(String message) {
        super(message);
    }

}
