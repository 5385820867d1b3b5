/*
 * Finds a context payload by header namespace and name. The first match in list order is returned,
 * and null is returned when nothing matches. The list and each header must be non-null.
 */
package com.xiaomi.ai.domain.soundboxcontrol.provider;

import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.MessageHeader;

import java.util.List;

public class ContextUtils {

    public static Object getItem(List<Context> contexts, String namespace, String name) {
        for (Context context : contexts) {
            MessageHeader header = context.getHeader();
            if (header.getNamespace().equals(namespace) && header.getName().equals(name)) {
                return context.getPayload();
            }
        }

        return null;
    }
}
