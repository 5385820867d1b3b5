/*
 * Offers two static helpers: one unwraps a resolution's skill value and wraps it again in a Scala
 * Option, the other returns an int array from a shared enum utility.
 */
package com.xiaomi.ai.domain.alarm.utils;

import androidx.constraintlayout.solver.SolverVariable$Type$EnumUnboxingSharedUtility;

import com.xiaomi.ai.api.intent.Resolution;

import scala.Option;
import scala.Option$;

public final class IntentionSkillHelper {

    public static Option applySkillValue(Resolution resolution, Option$ option) {
        // Option.apply yields None when the unwrapped value is null, and Some otherwise.
        return option.apply(resolution.getSkill_value().get());
    }

    // ordinal values of the unboxed enum with 10 constants
    public static int[] typeValues() {
        return SolverVariable$Type$EnumUnboxingSharedUtility.values(10);
    }

}
