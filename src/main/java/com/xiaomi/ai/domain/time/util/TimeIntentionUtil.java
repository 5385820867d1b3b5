/*
 * Turns the first intent of an EdgeIntention into a TimeIntention. It copies the intent's name,
 * score, probability, query and dialog status, then reads the time words, time zone, calendar,
 * units and location from the JSON slots. FactoidUtil then resolves the time words into factoid
 * JSON strings. readFactoid is called after the steps that can rewrite those strings, so the type,
 * timestamp and festival fields follow them. The start and end token descriptions are read last,
 * from the final factoids.
 */
package com.xiaomi.ai.domain.time.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.domain.time.core.Location;
import com.xiaomi.ai.domain.time.core.TimeIntention;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestEnv;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the TimeIntention that the skills answer from the intention that time.parser.Parser
 * gives: intent name, query, the words of the time slots resolved to factoids, place and time
 * zone, units and calendar.
 */
public class TimeIntentionUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeIntentionUtil.class);

    public static TimeIntention getTimeIntention(EdgeRequestEnv env, EdgeIntention edgeIntention) {
        TimeIntention timeIntention = new TimeIntention();
        // Only the first intent is used, and an empty intent list throws here.
        Intention<?> intention = edgeIntention.getIntentsWithRelation().intents().get(0);
        timeIntention.setIntentName(intention.getName());
        timeIntention.setScore(edgeIntention.getScore());
        timeIntention.setProb(edgeIntention.getProb());
        timeIntention.setQuery(intention.getInfo().getQuery());
        timeIntention.setDialogStatus(intention.getInfo().getDialogStatus());
        // The action comes from the bracketed part of the intent name. Both localDate and
        // worldDate become "ask_date", and any other text is used as it stands. A name with no
        // brackets gives a null action.
        String type = StringUtils.substringBetween(intention.getName(), "[", "]");
        timeIntention.setAction("localDate".equals(type) || "worldDate".equals(type) ? "ask_date" : type);

        // Slots that are not a Jackson JsonNode are skipped, which leaves the tokens, units and
        // location unset.
        JsonNode slots = intention.getSlots() instanceof JsonNode ? (JsonNode) intention.getSlots() : null;
        if (slots != null) {
            // path() never returns null, so a missing start_time or end_time slot gives an empty
            // token rather than null.
            timeIntention.setStartTimeToken(slots.path("start_time").path("value").asText(""));
            timeIntention.setEndTimeToken(slots.path("end_time").path("value").asText(""));
            if (slots.has("timezone")) {
                timeIntention.setTimezoneToken(slots.path("timezone").path("value").asText());
            }
            if (slots.has("calendar")) {
                timeIntention.setQueryCalenderType(slots.path("calendar").path("value").asText());
            }
            List<String> units = new ArrayList<>();
            // A missing units slot yields no elements, so units is set to an empty list rather
            // than null.
            slots.path("units").path("value").forEach(unit -> units.add(unit.asText()));
            timeIntention.setUnits(units);
            JsonNode location = slots.path("location");
            if (location.isObject()) {
                // zone_id is null when absent. The same zone fills both zone arguments of the
                // Location and also overrides the intention's time zone.
                String zone = location.path("zone_id").asText(null);
                timeIntention.setLocation(new Location(location.path("country").asText(""),
                        location.path("province").asText(""), location.path("city").asText(""), zone, zone));
                timeIntention.setTimezone(zone);
            }
        }

        // The factoid of each time word, resolved against the request time (0: now).
        FactoidUtil.setSlotValue(timeIntention, env == null ? 0 : env.getTimestamp(), timeIntention.getLocale());
        // Both ends are read before adaptFactoidByAction runs. Only the start is read again after
        // it, so the end's type, ts and festival flag keep the values from before that step.
        readFactoid(timeIntention, true);
        readFactoid(timeIntention, false);
        FactoidUtil.adaptFactoidByAction(timeIntention);
        readFactoid(timeIntention, true);
        // convertDuration runs after the last readFactoid, so the start fields reflect the factoid
        // before this step, while the token descriptions below read its result.
        FactoidUtil.convertDuration(timeIntention);
        timeIntention.setStTokenDesc(parseTokenDesc.getTokenDesc(timeIntention.getStartTime()));
        timeIntention.setEtTokenDesc(parseTokenDesc.getTokenDesc(timeIntention.getEndTime()));
        return timeIntention;
    }

    /**
     * Copies type, point in time (ts, or start_ts of a span) and festival flag out of a slot's
     * factoid JSON.
     */
    private static void readFactoid(TimeIntention timeIntention, boolean start) {
        // A blank factoid returns at once and leaves that end's fields untouched.
        String factoid = start ? timeIntention.getStartTime() : timeIntention.getEndTime();
        if (StringUtils.isBlank(factoid)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(factoid);
            String type = json.getString("type");
            // ts is taken in preference to start_ts. All three values are parsed before any setter
            // runs, so a missing key or a non-numeric timestamp lands in the catch and leaves that
            // end's fields wholly unchanged.
            long ts = Long.parseLong(json.has("ts") ? json.getString("ts") : json.getString("start_ts"));
            // optBoolean gives false when festivalFlag is absent.
            boolean festival = json.optBoolean("festivalFlag");
            if (start) {
                timeIntention.setStartTimeType(type);
                timeIntention.setStartTimeTs(ts);
                timeIntention.setStartTimeFestival(festival);
            } else {
                timeIntention.setEndTimeType(type);
                timeIntention.setEndTimeTs(ts);
                timeIntention.setEndTimeFestival(festival);
            }
        } catch (Exception e) {
            LOGGER.warn("illegal factoid {}", factoid);
        }
    }
}
