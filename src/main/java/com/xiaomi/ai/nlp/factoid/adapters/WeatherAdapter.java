/*
 * Converts each entity's date-time models into weather reference values: "date" as yyyyMMdd,
 * "time" as yyyyMMdd HH:mm, and "duration" as start/end day strings. adapt dispatches on the
 * model's grain first and only then on the duration type, calling one resolve helper per case.
 * getEndDate supplies the last covered day for durations. resolvePartOfDay maps a part-of-day span
 * to a representative hour through PART_OF_DAY_MAPPING. Entities with an empty model map are left
 * out of the result.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.utils.Pair;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherAdapter extends DomainAdapter {

    private static final DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Keys are the start and end clock times of a part-of-day span as HH:mm; each value is the
     * hour that stands for that span, so 12:00 to 18:00 maps to 16.
     */
    private static final Map<Pair<String, String>, Integer> PART_OF_DAY_MAPPING = new HashMap<>();
    static {
        PART_OF_DAY_MAPPING.put(new Pair<>("00:00", "06:00"), 3);
        PART_OF_DAY_MAPPING.put(new Pair<>("04:00", "12:00"), 8);
        PART_OF_DAY_MAPPING.put(new Pair<>("08:00", "12:00"), 10);
        PART_OF_DAY_MAPPING.put(new Pair<>("12:00", "14:00"), 12);
        PART_OF_DAY_MAPPING.put(new Pair<>("12:00", "18:00"), 16);
        PART_OF_DAY_MAPPING.put(new Pair<>("17:00", "19:00"), 18);
        PART_OF_DAY_MAPPING.put(new Pair<>("18:00", "00:00"), 21);
    }

    /**
     * Fallback end day, returned when the end is empty or cannot be parsed.
     */
    private static final String MAX_DATE = "100001230";

    /**
     * A midnight end is treated as exclusive, so one second is subtracted to name the last covered
     * day: "2020-05-02T00:00:00" becomes 2020-05-01T23:59:59, giving "20200501". Any other end is
     * formatted directly.
     */
    private static String getEndDate(String end) throws ParseException {
        String endDate = MAX_DATE;
        try {
            if (!StringUtils.isNullOrEmpty(end)) {
                if (!end.endsWith("T00:00:00")) {
                    endDate = DateTime.fromDateTimeString(end).toString("yyyyMMdd");
                } else {
                    org.joda.time.DateTime ref = format.parseDateTime(end);
                    ref = ref.withMillis(ref.getChronology().seconds().subtract(ref.getMillis(), 1));
                    endDate = ref.toString("yyyyMMdd");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endDate;
    }

    private static String resolveDate(DateTimeModel dateTimeModel) throws ParseException {
        return DateTime.fromDateTimeString(dateTimeModel.getValue()).toString("yyyyMMdd");
    }

    private static String resolveDateTime(DateTimeModel dateTimeModel) throws ParseException {
        return DateTime.fromDateTimeString(dateTimeModel.getValue()).toString("yyyyMMdd HH:mm");
    }

    private static String resolveDuration(DateTimeModel dateTimeModel) throws ParseException {
        String startDate = DateTime.fromDateTimeString(dateTimeModel.getStart()).toString("yyyyMMdd");
        String endDate = getEndDate(dateTimeModel.getEnd());

        return startDate + "/" + endDate;
    }

    /**
     * Recent durations start on the reference day rather than on the model's own start.
     */
    private static String resolveRecent(DateTimeModel dateTimeModel, DateTime refTime) throws ParseException {
        String startDate = refTime.toString("yyyyMMdd");
        String endDate = getEndDate(dateTimeModel.getEnd());
        return startDate + "/" + endDate;
    }

    private static String resolvePartOfDay(DateTimeModel dateTimeModel) throws ParseException {
        DateTime start = DateTime.fromDateTimeString(dateTimeModel.getStart());
        DateTime end = DateTime.fromDateTimeString(dateTimeModel.getEnd());
        Pair<String, String> key = new Pair<>(start.toString("HH:mm"), end.toString("HH:mm"));
        // Spans missing from the mapping fall back to hour 0, so 09:00 to 11:00 gives midnight of
        // the start day.
        int hour = 0;
        if (PART_OF_DAY_MAPPING.containsKey(key)) {
            hour = PART_OF_DAY_MAPPING.get(key);
        }
        // Keeps the start's date and replaces only the clock time: a start of 2023-06-15T12:00
        // with an end of 18:00 gives "20230615 16:00".
        DateTime target = start.withHourOfDay(hour).withMinuteOfHour(0).withSecondOfMinute(0);
        return target.toString("yyyyMMdd HH:mm");
    }

    @Override
    public List<FactoidEntity> adapt(List<FactoidEntity> rawResult, DateTime refTime, TimeZone timeZone) throws ParseException {
        List<FactoidEntity> result = new ArrayList<>();

        for (FactoidEntity entity : rawResult) {
            Map<String, DateTimeModel> dateTimeModelMap = entity.getRefDateTimeModelMap();
            for (Map.Entry<String, DateTimeModel> entry : dateTimeModelMap.entrySet()) {
                DateTimeModel dateTimeModel = entry.getValue();
                if (dateTimeModel.getGrain().equals("date")) {
                    entity.addRefValue("date", resolveDate(dateTimeModel));
                } else if (dateTimeModel.getGrain().equals("date_time")) {
                    entity.addRefValue("time", resolveDateTime(dateTimeModel));
                    entity.addRefValue("date", resolveDate(dateTimeModel));
                } else if (dateTimeModel.getGrain().equals("part_of_day")) {
                    entity.addRefValue("time", resolvePartOfDay(dateTimeModel));
                } else if (dateTimeModel.getType().equals("duration")) {
                    if (dateTimeModel.getGrain().equals("recent")) {
                        entity.addRefValue("duration", resolveRecent(dateTimeModel, refTime));
                    } else {
                        entity.addRefValue("duration", resolveDuration(dateTimeModel));
                    }
                }
            }
            // An entity is kept when it has any model, even if none of its models produced a
            // value.
            if (entity.getRefDateTimeModelMap().size() > 0) {
                result.add(entity);
            }
        }

        return result;
    }
}
