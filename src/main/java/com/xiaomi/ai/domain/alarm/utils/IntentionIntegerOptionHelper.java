/*
 * Wraps a Java Integer in a Scala Option by unboxing it through Predef and boxing it again for
 * Option.apply.
 */
package com.xiaomi.ai.domain.alarm.utils;

import scala.Option;
import scala.Option$;
import scala.Predef$;
import scala.runtime.BoxesRunTime;

public final class IntentionIntegerOptionHelper {

    public static Option toOption(Predef$ predef, Integer value, Option$ option) {
        return option.apply(BoxesRunTime.boxToInteger(predef.Integer2int(value)));
    }
}
