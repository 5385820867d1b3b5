package com.xiaomi.aiservice.script.compile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of compiling an MA script: error is the number of errors (0 on success), message their
 * text ("line L:C ..." per error), errorFunction the called functions that were not defined.
 */
public class MaCompileResult implements Serializable {
    public int error;
    public int warning;
    public String message;
    private List<String> errorFunction = new ArrayList<>();

    public MaCompileResult() {
        this(0, 0, "");
    }

    public MaCompileResult(int error, int warning, String message) {
        this.error = error;
        this.warning = warning;
        this.message = message;
    }

    public List<String> getErrorFunction() {
        return errorFunction;
    }

    public MaCompileResult setErrorFunction(List<String> errorFunction) {
        this.errorFunction = errorFunction == null ? new ArrayList<>() : errorFunction;
        return this;
    }

    @Override
    public String toString() {
        return "MaCompileResult{error=" + error + ", warning=" + warning + ", message='" + message
                + "', errorFunction=" + errorFunction + '}';
    }
}
