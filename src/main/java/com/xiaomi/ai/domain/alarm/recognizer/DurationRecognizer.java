/*
 * Recognizes durations by calling TimeRecognizer.extract with the kind "duration" and the caller's
 * arguments unchanged. The shared instance is created on the first getInstance call.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import java.util.List;

public class DurationRecognizer implements Recognizer {

    private static DurationRecognizer instance;

    static synchronized DurationRecognizer getInstance() throws Exception {
        if (instance == null) {
            instance = new DurationRecognizer();
        }
        return instance;
    }


    @Override
    public List<RecognizeResult> extract(String input, Long timestamp, String prev, Boolean isRegex) throws Exception {
        return TimeRecognizer.extract(input, "duration", timestamp, prev, isRegex);
    }


}
