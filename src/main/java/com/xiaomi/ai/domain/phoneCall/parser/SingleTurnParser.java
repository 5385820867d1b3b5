package com.xiaomi.ai.domain.phoneCall.parser;

import com.xiaomi.ai.domain.phoneCall.common.CallMode;
import com.xiaomi.ai.domain.phoneCall.common.RecallPatternEnum;
import com.xiaomi.ai.domain.phoneCall.common.Semantic;
import com.xiaomi.ai.domain.phoneCall.parser.enums.intents;
import com.xiaomi.ai.domain.phoneCall.parser.utils.RuleUtils;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlu.JSGFClient;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.JavaConverters;

/**
 * Reads one query on its own with the phone-call JSGF grammar (phone-call/JSGF.zip). The grammar
 * holds the words around a name; the name itself stands in it as the one token {@link #NAME_TOKEN}
 * (rule slot_name). A query is read as it is, then with a known name in place of that token (a
 * contact, another known name, a number; longest first), then with any other part of it there
 * (shortest first) that is no word of the grammar and splits none (not 开 of 打开). The first
 * reading the grammar covers wins.
 */
public class SingleTurnParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(SingleTurnParser.class);
    static final String NAME_TOKEN = "contactname";
    private static final String NAME_SLOT = "name";
    private static final double KNOWN_NAME_SCORE = 1.0D;
    private static final double UNKNOWN_NAME_SCORE = 0.8D;
    /**
     * Longer queries are read only as they are and with known names.
     */
    private static final int MAX_UNKNOWN_UNITS = 20;
    private static final Pattern IGNORED = Pattern.compile("[\\p{P}\\p{S}\\s]");
    /**
     * Query units as the grammar engine counts them: one CJK character, or a run of other
     * characters.
     */
    private static final Pattern UNIT = Pattern.compile("[\\u4e00-\\u9fa5]|[^\\u4e00-\\u9fa5]+");
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");
    private static final Pattern WORD = Pattern.compile("[\\u4e00-\\u9fa5]+");

    /**
     * The grammar's own words.
     */
    private final Set<String> words = new HashSet<>();

    private final JSGFClient client = new JSGFClient();
    private Inference icsfParser;

    public SingleTurnParser() {
        String zip = Domains.getJsgfZipPath(Domains.PHONE_CALL);
        URI grammarDir = EdgeUpdatedResourceLoader.getResourceUri("", zip);
        if (grammarDir == null) {
            throw new IllegalStateException("phonecall grammar missing: " + zip);
        }
        try {
            client.loadGrammar(grammarDir.toString(), "main", "");
            Matcher word = WORD.matcher(new String(Files.readAllBytes(Paths.get(grammarDir.resolve("main.gram"))),
                    StandardCharsets.UTF_8));
            while (word.find()) {
                words.add(word.group());
            }
        } catch (Exception e) {
            throw new IllegalStateException("phonecall grammar not loaded from " + grammarDir, e);
        }
    }

    /**
     * The phonecall-icsf model is kept for the host; the grammar alone decides a reading.
     */
    public void setIcsfParser(Inference inference) {
        this.icsfParser = inference;
    }

    public static String normalize(String query) {
        return IGNORED.matcher(query == null ? "" : query.toLowerCase()).replaceAll("");
    }

    /**
     * Returns null when the grammar covers no reading of the query.
     */
    public Semantic parse(String query, Entity entity) {
        String normalized = normalize(query);
        if (normalized.isEmpty()) {
            return null;
        }
        List<String> units = new ArrayList<>();
        Matcher matcher = UNIT.matcher(normalized);
        while (matcher.find()) {
            units.add(matcher.group());
        }
        Semantic semantic = read(query, normalized, units, 0, 0, KNOWN_NAME_SCORE);
        if (semantic != null) {
            return semantic;
        }
        for (int[] span : knownNameSpans(units, entity)) {
            semantic = read(query, normalized, units, span[0], span[1], KNOWN_NAME_SCORE);
            if (semantic != null) {
                return semantic;
            }
        }
        if (units.size() > MAX_UNKNOWN_UNITS) {
            return null;
        }
        for (int length = 1; length <= units.size(); length++) {
            for (int start = 0; start + length <= units.size(); start++) {
                if (words.contains(String.join("", units.subList(start, start + length)))
                        || splitsWord(units, start) || splitsWord(units, start + length)) {
                    continue;
                }
                semantic = read(query, normalized, units, start, start + length, UNKNOWN_NAME_SCORE);
                if (semantic != null) {
                    return semantic;
                }
            }
        }
        return null;
    }

    /**
     * Whether a word of the grammar runs across the edge before unit i.
     */
    private boolean splitsWord(List<String> units, int i) {
        String before = String.join("", units.subList(0, i));
        String after = String.join("", units.subList(i, units.size()));
        for (String word : words) {
            for (int k = 1; k < word.length(); k++) {
                if (before.endsWith(word.substring(0, k)) && after.startsWith(word.substring(k))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Units [start, end) where a known name or a number stands, longest first.
     */
    private static List<int[]> knownNameSpans(List<String> units, Entity entity) {
        Set<String> names = new LinkedHashSet<>(entity.contactNameList());
        names.addAll(entity.nameList());
        names.addAll(entity.selectList());
        List<int[]> spans = new ArrayList<>();
        for (int start = 0; start < units.size(); start++) {
            StringBuilder text = new StringBuilder();
            for (int end = start + 1; end <= units.size(); end++) {
                text.append(units.get(end - 1));
                boolean number = end == start + 1 && DIGITS.matcher(units.get(start)).matches();
                if (number || names.contains(text.toString())) {
                    spans.add(new int[] {start, end});
                }
            }
        }
        spans.sort((a, b) -> Integer.compare(b[1] - b[0], a[1] - a[0]));
        return spans;
    }

    /**
     * Parses the query with units [start, end) as the name; start == end reads it as it is.
     */
    private Semantic read(String query, String normalized, List<String> units, int start, int end, double score) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < units.size(); i++) {
            if (i == start && start < end) {
                text.append(' ').append(NAME_TOKEN);
            }
            if (i < start || i >= end) {
                text.append(' ').append(units.get(i));
            }
        }
        com.xiaomi.ai.nlu.Semantic reading;
        try {
            synchronized (client) {
                reading = client.parse(text.toString().trim());
            }
        } catch (Exception e) {
            LOGGER.warn("phonecall grammar failed on {}", text, e);
            return null;
        }
        if (reading.act() == null) {
            return null;
        }
        boolean named = false;
        for (com.xiaomi.ai.nlu.Slot slot : JavaConverters.seqAsJavaListConverter(reading.slots()).asJava()) {
            named |= NAME_SLOT.equals(slot.name());
        }
        if (named != start < end) {
            return null;
        }
        intents intent = intents.valueOf(reading.act());
        Semantic semantic = new Semantic();
        semantic.setQuery(query);
        semantic.setAction(intent.toString());
        semantic.setScore(score);
        semantic.setRecallPattern(RecallPatternEnum.NEW_RULE);
        if (named) {
            semantic.setName(String.join("", units.subList(start, end)));
        }
        if (intents.videoCall().equals(intent)) {
            semantic.setCallMode(CallMode.VIDEO);
        } else if (intents.voiceCall().equals(intent)) {
            semantic.setCallMode(CallMode.VOICE);
        }
        semantic.setCardType(RuleUtils.getCardType(normalized));
        return semantic;
    }
}
