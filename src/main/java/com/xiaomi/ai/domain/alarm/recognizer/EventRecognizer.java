/*
 * Finds event phrases in text using regexes loaded, when the instance is constructed, from the
 * classpath resource /alarm/regex/event.txt. Each non-blank line that does not start with "#"
 * becomes one pattern, and its "|"-separated alternatives also go into a word set. isEvent does
 * exact lookups in that set, while extract scans the input with every pattern. Each match is
 * reported as "sys.event" with an empty extra object.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventRecognizer implements Recognizer {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventRecognizer.class);
    private static final String eventPath = "/alarm/regex/event.txt";
    /**
     * The pattern list is static and shared, while the event word set belongs to the instance.
     * Every loadEvent run appends to this list.
     */
    private static final List<Pattern> patterList = new ArrayList<>();

    private static EventRecognizer instance = new EventRecognizer();
    private Set<String> events;

    private EventRecognizer() {
        events = new HashSet<>();
        loadEvent();
    }

    static synchronized EventRecognizer getInstance() {
        if (instance == null) {
            instance = new EventRecognizer();
        }
        return instance;
    }

    /**
     * Any exception while reading or compiling a line, such as a PatternSyntaxException, is logged
     * and then ends the JVM with exit status -1.
     */
    private void loadEvent() {
        InputStream is = EventRecognizer.class.getResourceAsStream(eventPath);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try (BufferedReader reader = br) {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    // A line "a|b" becomes the regex "去?(a|b)", so a match may include the
                    // optional leading character, and that character is then part of the token.
                    String regex = "去?(" + line + ")";
                    Pattern pattern = Pattern.compile(regex);
                    patterList.add(pattern);
                    // The set receives the raw alternatives, so "a|b" adds "a" and "b". Any other
                    // regex syntax in a line stays literally in the stored words.
                    String[] tempArr = line.split("\\|");
                    events.addAll(Arrays.asList(tempArr));
                }
            }
        } catch (Exception e) {
            LOGGER.error("loadEvent error: ", e);
            System.exit(-1);
        }
    }

    @Override
    public List<RecognizeResult> extract(String input, Long timestamp, String prev, Boolean isRegex) throws Exception {
        return extract(input);
    }

    /**
     * Commons-lang isEmpty treats null and "" alike, so both return false before the set lookup.
     */
    public Boolean isEvent(String input) {
        return !StringUtils.isEmpty(input) && events.contains(input);
    }

    /**
     * Every pattern scans the whole input, so overlapping matches from different lines are all
     * reported, ordered by pattern rather than by position. The end index is inclusive: a
     * 3-character match starting at 3 gives end 5.
     */
    public List<RecognizeResult> extract(String input) {
        List<RecognizeResult> result = new ArrayList<>();

        for (Pattern pattern : patterList) {
            Matcher matcher = pattern.matcher(input);
            while (matcher.find()) {
                String eventstr = matcher.group();
                int start = matcher.start();
                int end = start + eventstr.length() - 1;
                JSONObject jo = new JSONObject();
                result.add(new RecognizeResult(eventstr, eventstr, start, end,
                        "sys.event", jo));
            }
        }
        return result;
    }
}
