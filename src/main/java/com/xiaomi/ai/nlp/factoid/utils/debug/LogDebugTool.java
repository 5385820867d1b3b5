package com.xiaomi.ai.nlp.factoid.utils.debug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes debug output to the log at debug level.
 */
public class LogDebugTool implements DebugTool {
    private static final Logger logger = LoggerFactory.getLogger(LogDebugTool.class);

    @Override
    public void outputDebugInfo(String info) {
        logger.debug(info);
    }
}
