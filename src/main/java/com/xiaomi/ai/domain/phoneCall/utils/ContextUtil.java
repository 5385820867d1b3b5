/*
 * Returns the first context whose name and namespace both match exactly, with case counted, or
 * null when none does; the list itself must not be null.
 */
package com.xiaomi.ai.domain.phoneCall.utils;

import com.xiaomi.ai.api.common.Context;

import java.util.List;

public class ContextUtil {

    public static Context findContext(List<Context> contexts, String namespace, String name) {
        for (Context context : contexts) {
            if (context.getName().equals(name) && context.getNamespace().equals(namespace)) {
                return context;
            }
        }

        return null;
    }
}
