/*
 * Recognizes date-time expressions by passing the input, timestamp, previous text and regex flag
 * unchanged to TimeRecognizer.extract with the kind "datetime". getInstance returns the eagerly
 * created shared instance.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import java.util.List;

public class DateTimeRecognizer implements Recognizer {

    private static DateTimeRecognizer instance = new DateTimeRecognizer();

    /**
     * This accessor is package-private and synchronized; the null branch creates an instance only
     * if none is stored.
     */
    static synchronized DateTimeRecognizer getInstance() throws Exception {
        if (instance == null) {
            instance = new DateTimeRecognizer();
        }
        return instance;
    }


    @Override
    public List<RecognizeResult> extract(String input, Long timestamp, String prev, Boolean isRegex) throws Exception {
        return TimeRecognizer.extract(input, "datetime", timestamp, prev, isRegex);
    }


}
