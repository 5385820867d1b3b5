/*
 * Recognizes offset expressions by delegating to TimeRecognizer.extract with the kind "offset",
 * forwarding every argument unchanged. getInstance returns the eagerly created shared instance.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import java.util.List;

public class OffsetRecognizer implements Recognizer {

    private static OffsetRecognizer instance = new OffsetRecognizer();

    static synchronized OffsetRecognizer getInstance() throws Exception {
        if (instance == null) {
            instance = new OffsetRecognizer();
        }
        return instance;
    }


    @Override
    public List<RecognizeResult> extract(String input, Long timestamp, String prev, Boolean isRegex) throws Exception {
        return TimeRecognizer.extract(input, "offset", timestamp, prev, isRegex);
    }


}
