package com.xiaomi.ai.nlp.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    /**
     * The throwable's stack trace as text, for error messages.
     */
    public static String getError(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
