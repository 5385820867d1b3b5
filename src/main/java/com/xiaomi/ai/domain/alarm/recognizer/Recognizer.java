/*
 * Defines the common extract contract that each recognizer class implements, returning
 * RecognizeResult spans found in the input text.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import java.util.List;

interface Recognizer {
    List<RecognizeResult> extract(String input,
                                  Long timestamp,
                                  String prev,
                                  Boolean isRegex
    ) throws Exception ;
}
