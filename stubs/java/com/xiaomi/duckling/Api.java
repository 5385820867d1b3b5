/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling;

import java.util.List;

/**
 * Entry point: finds times, dates, durations and numbers in Chinese text (see ChineseAnalyzer).
 */
public final class Api {
    private Api() {
    }

    /**
     * Answers sorted by start, and for the same start the longer one first.
     */
    public static List<Types.Answer> analyzeJ(String sentence, Types.Context context, Types.Options options) {
        return new ChineseAnalyzer(sentence, context, options).analyze();
    }

    /** Nothing is cached, so there is nothing to free. */
    public static void release() {
    }
}
