package com.xiaomi.ai.domain.defaultapp.parser;

import com.xiaomi.ai.domain.defaultapp.parser.Utils.QueryNormalizer;
import com.xiaomi.ai.domain.defaultapp.parser.enums.intents;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlu.JSGFClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.JavaConverters;

/**
 * Reads an app request ("打开微信", "把抖音卸载了") with the smartApp JSGF grammar
 * (defaultApp/JSGF/JSGF.zip). The grammar holds the verbs and the words around the app name; the
 * name itself stands in it as the one token {@link #APP_TOKEN} (rule slot_keyword). A query is
 * read by putting that token in place of a part of it: first each known app name found in it
 * (entity(), longest first), then, for names nobody knows, each other part (shortest first). The
 * first reading the grammar covers wins.
 */
public class Parser {

    private static final Logger LOGGER = LoggerFactory.getLogger(Parser.class);
    static final String APP_TOKEN = "appname";
    private static final String KEYWORD_SLOT = "keyword";
    private static final double KNOWN_NAME_CONFIDENCE = 1.0D;
    private static final double UNKNOWN_NAME_CONFIDENCE = 0.8D;
    /**
     * Query units as the grammar engine counts them: one CJK character, or a run of other
     * characters.
     */
    private static final Pattern UNIT = Pattern.compile("[\\u4e00-\\u9fa5]|[^\\u4e00-\\u9fa5]+");

    private final JSGFClient client = new JSGFClient();
    private final Entity entity = new Entity();
    private Inference icsfParser;

    public Parser() {
        URI grammarDir = EdgeUpdatedResourceLoader.getResourceUri("", Domains.getJsgfZipPath(Domains.DEFAULT_APP));
        if (grammarDir == null) {
            throw new IllegalStateException("smartApp grammar missing: " + Domains.getJsgfZipPath(Domains.DEFAULT_APP));
        }
        try {
            client.loadGrammar(grammarDir.toString(), "main", "");
        } catch (Exception e) {
            throw new IllegalStateException("smartApp grammar not loaded from " + grammarDir, e);
        }
    }

    public Entity entity() {
        return entity;
    }

    /**
     * The mobileApp-icsf model is kept for the host; the grammar alone decides a reading.
     */
    public void setIcsfParser(Inference inference) {
        this.icsfParser = inference;
    }

    /**
     * Returns null when the grammar covers no reading of the query.
     */
    public Semantic parse(String query, EdgeRequestEnv requestEnv) {
        String normalized = QueryNormalizer.normalize(query);
        if (StringUtils.isEmpty(normalized)) {
            return null;
        }
        List<int[]> units = units(normalized);

        for (Span span : knownNameSpans(normalized, units)) {
            Semantic semantic = read(query, normalized, units, span.start, span.end, span.name, KNOWN_NAME_CONFIDENCE);
            if (semantic != null) {
                return semantic;
            }
        }
        for (int length = 1; length <= units.size(); length++) {
            for (int start = 0; start + length <= units.size(); start++) {
                Semantic semantic = read(query, normalized, units, start, start + length, null, UNKNOWN_NAME_CONFIDENCE);
                if (semantic != null) {
                    return semantic;
                }
            }
        }
        return null;
    }

    /**
     * Each unit as {begin, end} character offsets in the normalized query.
     */
    private static List<int[]> units(String normalized) {
        List<int[]> units = new ArrayList<>();
        Matcher matcher = UNIT.matcher(normalized);
        while (matcher.find()) {
            units.add(new int[]{matcher.start(), matcher.end()});
        }
        return units;
    }

    /**
     * Units [start, end) of the query where the known name stands.
     */
    private static final class Span {
        final int start;
        final int end;
        final String name;

        Span(int start, int end, String name) {
            this.start = start;
            this.end = end;
            this.name = name;
        }
    }

    /**
     * Each place where a known name stands on unit borders, longest first. Names are compared as
     * the query is, without spaces, punctuation and filler words.
     */
    private List<Span> knownNameSpans(String normalized, List<int[]> units) {
        List<Span> spans = new ArrayList<>();
        for (String name : entity.entityList()) {
            String word = QueryNormalizer.emptyPattern.matcher(name).replaceAll("");
            if (word.isEmpty()) {
                continue;
            }
            for (int from = normalized.indexOf(word); from >= 0; from = normalized.indexOf(word, from + 1)) {
                int first = unitStartingAt(units, from);
                int end = from + word.length() == normalized.length() ? units.size()
                        : unitStartingAt(units, from + word.length());
                if (first >= 0 && end >= 0) {
                    spans.add(new Span(first, end, name));
                }
            }
        }
        spans.sort((a, b) -> Integer.compare(b.end - b.start, a.end - a.start));
        return spans;
    }

    private static int unitStartingAt(List<int[]> units, int offset) {
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i)[0] == offset) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses the query with units [start, end) as the app name. knownName is the known name that
     * stands there (the slot's normal form), or null for an unknown name.
     */
    private Semantic read(String query, String normalized, List<int[]> units, int start, int end, String knownName,
                          double confidence) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < units.size(); i++) {
            if (i == start) {
                text.append(' ').append(APP_TOKEN);
            }
            if (i < start || i >= end) {
                text.append(' ').append(normalized, units.get(i)[0], units.get(i)[1]);
            }
        }
        com.xiaomi.ai.nlu.Semantic reading;
        try {
            synchronized (client) {
                reading = client.parse(text.toString().trim());
            }
        } catch (Exception e) {
            LOGGER.warn("smartApp grammar failed on {}", text, e);
            return null;
        }
        if (reading.act() == null) {
            return null;
        }
        String token = normalized.substring(units.get(start)[0], units.get(end - 1)[1]);
        String normToken = knownName != null ? knownName : token;
        List<Slot> slots = new ArrayList<>();
        for (com.xiaomi.ai.nlu.Slot slot : JavaConverters.seqAsJavaListConverter(reading.slots()).asJava()) {
            if (KEYWORD_SLOT.equals(slot.name())) {
                slots.add(new Slot(KEYWORD_SLOT, token, normToken, start, end));
            }
        }
        if (slots.isEmpty()) {
            return null;
        }
        return new Semantic(query, intents.valueOf(reading.act()), JavaConverters.asScalaBufferConverter(slots).asScala().toList(),
                confidence);
    }
}
