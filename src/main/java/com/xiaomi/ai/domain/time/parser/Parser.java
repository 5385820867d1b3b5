package com.xiaomi.ai.domain.time.parser;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.api.intent.IntentionInfo;
import com.xiaomi.ai.api.intent.SelfRelation;
import com.xiaomi.ai.domain.time.common.Const;
import com.xiaomi.ai.domain.time.core.Location;
import com.xiaomi.ai.domain.time.parser.dict.Dict;
import com.xiaomi.ai.domain.time.parser.dict.DictMatcher;
import com.xiaomi.ai.domain.time.parser.dict.Word;
import com.xiaomi.ai.domain.time.parser.slot.SlotEntity;
import com.xiaomi.ai.domain.time.util.FactoidUtil;
import com.xiaomi.ai.domain.time.util.LocaleUtils;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;
import com.xiaomi.ai.edge.common.model.Inference;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlu.JSGFClient;
import com.xiaomi.ai.nlu.Semantic;
import com.xiaomi.ai.nlu.Slot;
import com.xiaomi.ai.nlu.bertTokenization.tokenizer.preprocessor.BertWordPiecePreProcessor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.JavaConverters;

/**
 * Rule parser of the time domain. A query is first normalised: every time expression that
 * factoid finds is replaced by its kind (date, time, duration, lunar, festival) and every place of
 * the region dictionaries by "location". The JSGF grammar time/JSGF_TIME.zip then gives the act
 * (Action and Calendar type, e.g. searchLocalTime) and which of those spans fill start_time,
 * end_time and timezone, plus the tags units and calendar. The result is an intention named
 * "SearchAction&lt;object@Calendar[localTime]&gt;" whose slots hold the original words.
 */
public class Parser {
    private static final Logger LOGGER = LoggerFactory.getLogger(Parser.class);

    /**
     * Question words that factoid would read as part of a date ("明天星期几" as the week of
     * "明天星期"). They are blanked out, keeping their length, for the factoid pass only.
     */
    private static final Pattern QUESTION_WORDS = Pattern.compile("(星期|礼拜|周)几");
    private static final Pattern ACT = Pattern.compile("(search|confirm|activate)(.)(.*)");
    /** Region dictionaries, most specific first; a place found in an earlier one wins. */
    private static final List<String> DICTS = Arrays.asList("city", "province-foreign", "province", "country");
    private static final String LOCATION = "location";

    private final JSGFClient client = new JSGFClient();
    private final BertWordPiecePreProcessor preProcessor = new BertWordPiecePreProcessor();
    private DictMatcher dictMatcher = new DictMatcher();
    /** The time-icsf model; the rules alone decide the intent, so it is only kept. */
    private Inference modelParserInference;

    public Parser() {
        try {
            URI dir = EdgeUpdatedResourceLoader.getResourceUri("", Domains.getJsgfZipPath(Const.DOMAIN));
            client.loadGrammar(dir.toString(), "main", "");
        } catch (Exception e) {
            throw new IllegalStateException("time grammar can not be loaded", e);
        }
    }

    /**
     * One span of the query that the grammar sees as a single word: a time expression or a place.
     */
    private static class Span {
        final int begin;
        final int end;
        final String label;
        final String token;
        final Word place;

        Span(int begin, int end, String label, String token, Word place) {
            this.begin = begin;
            this.end = end;
            this.label = label;
            this.token = token;
            this.place = place;
        }
    }

    /**
     * The rule parse of one query, in TimeIntention's field names; an uncovered query has no
     * intentName.
     */
    public static class RuleResult {
        private final String query;
        private String intentName;
        private String action;
        private String startTimeToken = "";
        private String endTimeToken = "";
        private String timezoneToken;
        private Location location;
        private final List<String> units = new ArrayList<>();
        private String queryCalenderType;

        RuleResult(String query) {
            this.query = query;
        }

        public String getIntentName() {
            return intentName;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("query", query);
                json.put("domain", Const.DOMAIN);
                json.putOpt("intentName", intentName);
                json.putOpt("action", action);
                json.put("startTimeToken", startTimeToken);
                json.put("endTimeToken", endTimeToken);
                json.putOpt("timezoneToken", timezoneToken);
                json.putOpt("queryCalenderType", queryCalenderType);
                json.put("units", new org.json.JSONArray(units));
                if (location != null) {
                    json.put("location", new JSONObject()
                            .putOpt("country", location.getCountry())
                            .putOpt("province", location.getProvince())
                            .putOpt("city", location.getCity())
                            .putOpt("zoneId", location.getZoneId())
                            .putOpt("timeZoneId", location.getTimeZoneId()));
                }
            } catch (Exception e) {
                LOGGER.warn("rule result to json failed", e);
            }
            return json;
        }
    }

    /**
     * The intention for a query, with score 1 when the grammar covers it and 0 (no intents) when
     * not.
     */
    public EdgeIntention parse(String query, EdgeRequestEnv edgeRequestEnv) {
        RuleResult result = rullParse(query, edgeRequestEnv);
        EdgeIntention edgeIntention = new EdgeIntention();
        edgeIntention.setDomain(Const.DOMAIN);
        if (result.intentName == null) {
            return edgeIntention;
        }
        JsonNodeFactory nodes = JsonNodeFactory.instance;
        ObjectNode slots = nodes.objectNode();
        putSlot(slots, "start_time", result.startTimeToken);
        putSlot(slots, "end_time", result.endTimeToken);
        putSlot(slots, "timezone", result.timezoneToken);
        putSlot(slots, "calendar", result.queryCalenderType);
        if (!result.units.isEmpty()) {
            ObjectNode units = nodes.objectNode();
            result.units.forEach(units.putArray("value")::add);
            slots.set("units", units);
        }
        if (result.location != null) {
            slots.set("location", nodes.objectNode()
                    .put("country", result.location.getCountry())
                    .put("province", result.location.getProvince())
                    .put("city", result.location.getCity())
                    .put("zone_id", result.location.getZoneId()));
        }
        IntentionInfo info = new IntentionInfo(Const.DOMAIN, query, 1.0);
        Intention<ObjectNode> intention = new Intention<>(result.intentName, info, slots, "Utilities",
                "Calendar", UUID.randomUUID().toString());
        edgeIntention.setIntentsWithRelation(new SelfRelation(intention));
        edgeIntention.setScore(1.0);
        edgeIntention.setProb(1.0);
        return edgeIntention;
    }

    private static void putSlot(ObjectNode slots, String name, String value) {
        if (value != null && !value.isEmpty()) {
            slots.putObject(name).put("value", value);
        }
    }

    public RuleResult rullParse(String query, EdgeRequestEnv edgeRequestEnv) {
        RuleResult result = new RuleResult(query);
        // Relative times ("明天") are resolved against the request time; 0 means now.
        List<Span> spans = findSpans(query, edgeRequestEnv == null ? 0 : edgeRequestEnv.getTimestamp());
        StringBuilder normalised = new StringBuilder();
        int last = 0;
        for (Span span : spans) {
            normalised.append(query, last, span.begin).append(' ').append(span.label).append(' ');
            last = span.end;
        }
        normalised.append(query.substring(last));

        Semantic semantic;
        try {
            semantic = client.parse(normalised.toString());
        } catch (Exception e) {
            LOGGER.warn("time grammar failed on {}", normalised, e);
            return result;
        }
        if (semantic.act() == null) {
            return result;
        }
        // The word index of each span in the normalised query, as the grammar counts words.
        List<Integer> spanWords = new ArrayList<>();
        String[] words = preProcessor.preProcess(normalised.toString(), true).split(" ");
        int next = 0;
        for (int i = 0; i < words.length && next < spans.size(); i++) {
            if (words[i].equalsIgnoreCase(spans.get(next).label)) {
                spanWords.add(i);
                next++;
            }
        }

        String startLabel = null;
        String endLabel = null;
        for (Slot slot : JavaConverters.seqAsJavaListConverter(semantic.slots()).asJava()) {
            Span span = slot.start() < 0 ? null : spanAt(spans, spanWords, slot.start());
            switch (slot.name()) {
                case "start_time":
                    if (span != null) {
                        result.startTimeToken = span.token;
                        startLabel = span.label;
                    }
                    break;
                case "end_time":
                    if (span != null) {
                        result.endTimeToken = span.token;
                        endLabel = span.label;
                    }
                    break;
                case "timezone":
                    if (span != null && span.place != null) {
                        result.timezoneToken = span.token;
                        result.location = location(span.place);
                    }
                    break;
                case "units":
                    result.units.add(slot.text());
                    break;
                case "calendar":
                    result.queryCalenderType = slot.text();
                    break;
                default:
                    break;
            }
        }

        // act_searchLocalTime_v_1 stands for SearchAction<object@Calendar[localTime]>.
        Matcher act = ACT.matcher(semantic.act());
        if (!act.matches()) {
            LOGGER.warn("unknown act {}", semantic.act());
            return result;
        }
        String verb = act.group(1);
        String type = act.group(2).toLowerCase() + act.group(3);
        // Asking the date of a lunar date converts it to the solar calendar.
        if (type.equals("localDate") && "lunar".equals(startLabel)) {
            verb = "activate";
            type = "solarLunarConversion";
        }
        if (type.equals("solarLunarConversion") && result.queryCalenderType == null) {
            result.queryCalenderType = "solar";
        }
        // Counting down to a time of day rather than a date.
        if (type.equals("intervalToFutureDate") && "time".equals(endLabel != null ? endLabel : startLabel)) {
            type = "intervalToFutureTime";
        }
        // "是不是" compares with a date unless the compared word is a weekday.
        if (type.equals("localWeekDay") && verb.equals("confirm")
                && !result.endTimeToken.matches(".*(星期|礼拜|周).*")) {
            type = "localDate";
        }
        result.intentName = Character.toUpperCase(verb.charAt(0)) + verb.substring(1) + "Action<object@Calendar["
                + type + "]>";
        result.action = type;
        return result;
    }

    private static Span spanAt(List<Span> spans, List<Integer> spanWords, int word) {
        for (int i = 0; i < spanWords.size(); i++) {
            if (spanWords.get(i) == word) {
                return spans.get(i);
            }
        }
        return null;
    }

    private static Location location(Word place) {
        Map<String, String> extra = place.extraMap;
        String country = extra.getOrDefault("country", "");
        String zone = extra.get("zone");
        return new Location(country, "", place.value, zone, zone);
    }

    /**
     * Time expressions first, then places that overlap none of them, in query order.
     */
    private List<Span> findSpans(String query, long reqTs) {
        List<Span> spans = new ArrayList<>();
        Matcher question = QUESTION_WORDS.matcher(query);
        StringBuffer masked = new StringBuffer();
        while (question.find()) {
            question.appendReplacement(masked, question.group().replaceAll(".", " "));
        }
        question.appendTail(masked);
        for (SlotEntity factoid : FactoidUtil.extractFactoidEntity(masked.toString(), reqTs, LocaleUtils.codeCN).getLeft()) {
            spans.add(new Span(factoid.getBeginIndex(), factoid.getEndIndex(), label(factoid.getSlotValue()),
                    query.substring(factoid.getBeginIndex(), factoid.getEndIndex()), null));
        }
        if (dictMatcher != null) {
            Map<String, List<Dict.Slot>> places = dictMatcher.getDictSlots(query);
            for (String dict : DICTS) {
                for (Dict.Slot place : places.getOrDefault(dict, new ArrayList<>())) {
                    Span span = new Span(place.startIndex, place.endIndex + 1, LOCATION, place.token,
                            place.words == null || place.words.isEmpty() ? null : place.words.get(0));
                    if (spans.stream().noneMatch(s -> s.begin < span.end && span.begin < s.end)) {
                        spans.add(span);
                    }
                }
            }
        }
        spans.sort(Comparator.comparingInt(s -> s.begin));
        return spans;
    }

    /**
     * The word a factoid stands for in the grammar.
     */
    private static String label(String factoidJson) {
        try {
            JSONObject factoid = new JSONObject(factoidJson);
            if (factoid.optBoolean("festivalFlag")) {
                return "festival";
            }
            switch (factoid.getString("type")) {
                case "date_time":
                    return "time";
                case "lunar_date":
                    return "lunar";
                case "duration":
                    return "duration";
                default:
                    return "date";
            }
        } catch (Exception e) {
            return "date";
        }
    }

    public void releaseDict() {
        if (dictMatcher != null) {
            dictMatcher.release();
            dictMatcher = null;
        }
    }

    public void setModelParserInference(Inference inference) {
        this.modelParserInference = inference;
    }
}
