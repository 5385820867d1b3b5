/*
 * Turns a recognised festival phrase into one factoid for each festival name it may mean, each
 * with a date model built from that festival's date. toModel chooses the model's shape from the
 * optional hour and part of day. toFactoidEntity and toJson both walk the same sorted name-to-date
 * map through toModel, so the factoid list and the JSON list the festivals in the same order.
 */
package com.xiaomi.ai.nlp.factoid.entities;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DayType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.ai.nlp.factoid.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A festival or solar term (春节, 清明), optionally with a part of day and an hour. One name can
 * stand for several festivals; each gets its own factoid, with the festival name as norm token.
 */
public class FestivalEntity extends Entity {
    private static final String entityTag = "<Festival>";
    private final Map<String, DateTime> name2date;
    private final DayType dayType;
    /** The hour the text names, or -1. */
    private final int hour;

    public FestivalEntity(int start, int end, String text, HashMap<String, DateTime> name2date, DayType dayType, int hour) {
        super(start, end, text);
        // Copying into a TreeMap sorts the entries by festival name, so output order does not
        // depend on the caller's HashMap. A null name would make this constructor throw.
        this.name2date = new TreeMap<>(name2date);
        this.dayType = dayType;
        this.hour = hour;
    }

    private DateTimeModel toModel(DateTime date) {
        DateTimeModel model;
        // An hour takes precedence over a part of day. When both are set, the hour first goes
        // through DateTime.normalizeHour with that part of day. The result is one concrete point
        // on the festival's date, with minutes and seconds at zero.
        if (hour >= 0) {
            int h = dayType == null ? hour : DateTime.normalizeHour(dayType, hour);
            model = DateTime.getDateModel(date.withTime(h, 0, 0), null, DateType.DATETIME);
            model.setSubType(TimeSubType.CONCRETE);
        } else if (dayType != null) {
            Pair<DateTime, DateTime> pod = DateTime.getPartOfDayDuration(date, dayType);
            model = DateTime.getDateModel(pod.getKey(), pod.getValue(), DateType.DURATION);
            model.setGrain(GrainType.PARTOFDAY);
        } else {
            // With neither an hour nor a part of day, the model is a plain date whose start and
            // end are both the festival date.
            model = DateTime.getDateModel(date, date, DateType.DATE);
        }
        // This flag is set on all three branches, so every model this entity yields carries it.
        model.setFestivalFlag(true);
        return model;
    }

    @Override
    public List<FactoidEntity> toFactoidEntity() {
        List<FactoidEntity> result = new ArrayList<>();
        for (Map.Entry<String, DateTime> entry : name2date.entrySet()) {
            DateTimeModel model = toModel(entry.getValue());
            // Each factoid's model map holds exactly one entry, keyed by that model's own type
            // string.
            Map<String, DateTimeModel> models = new HashMap<>();
            models.put(model.getType(), model);
            result.add(new FactoidEntity(getStart(), getEnd(), getText(), entry.getKey(), null, models));
        }
        return result;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = basicJsonFields();
        JsonObject festivals = new JsonObject();
        for (Map.Entry<String, DateTime> entry : name2date.entrySet()) {
            // The keys of the festivals object are the festival names, which are unique in the
            // map. The models are rebuilt here, not cached, so they match what toFactoidEntity
            // produces.
            festivals.add(entry.getKey(), toModel(entry.getValue()).toJson());
        }
        json.add("festivals", festivals);
        return json;
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }
}
