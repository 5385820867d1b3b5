/*
 * Logs at info level the text that the Scala s-interpolator builds from the given context and
 * arguments.
 */
package com.xiaomi.ai.domain.alarm.parser;

import org.slf4j.Logger;

import scala.Predef$;
import scala.StringContext;

public final class ParserLogger {

    public static void log(Predef$ p, Object[] objects, StringContext s, Logger logger) {
        logger.info(s.s(p.genericWrapArray(objects)));
    }

}
