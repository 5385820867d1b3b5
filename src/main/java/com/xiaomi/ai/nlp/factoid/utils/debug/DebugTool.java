package com.xiaomi.ai.nlp.factoid.utils.debug;

/**
 * Receives the debug output of an extraction. debug.conf.json names the implementation.
 */
public interface DebugTool {
    void outputDebugInfo(String info);
}
