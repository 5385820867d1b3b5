// Stand-in for the maker's SDK com.xiaomi.ai.utils.ThreadPoolUtil: the shared background executor.
package com.xiaomi.ai.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolUtil {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("sdk", Thread.NORM_PRIORITY));

    private ThreadPoolUtil() {
    }
}
