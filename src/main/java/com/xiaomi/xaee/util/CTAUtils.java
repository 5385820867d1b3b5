/*
 * Reads the "xiaoai_cta_change" global setting on the shared executor, stores the result in
 * preferences and returns it as a future.
 */
package com.xiaomi.xaee.util;

import android.content.Context;
import android.provider.Settings;

import com.xiaomi.ai.baselibrary.utils.PreferenceUtils;
import com.xiaomi.ai.baselibrary.utils.ThreadUtils;

import java.util.concurrent.CompletableFuture;

public final class CTAUtils {
    public static CompletableFuture<Boolean> getLittleLoveSchoolmateCTAState(Context context) {
        return CompletableFuture.supplyAsync(() -> {
                    // Only a value of 1 counts as agreed; an absent setting reads as 0, so it and
                    // any other value give false.
                    boolean state = Settings.Global.getInt(context.getContentResolver(), "xiaoai_cta_change", 0) == 1;
                    PreferenceUtils.setBooleanValue(context, "function_intervention", "xiaoai_cta_state", state);
                    return state;
                }
                , ThreadUtils.getInstance().getExecutors());

    }
}
