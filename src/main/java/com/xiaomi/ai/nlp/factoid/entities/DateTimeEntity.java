/*
 * Starts empty and is fed units coarse to fine through mergeWith(DateTimeUnitEntity, int). Each
 * call widens the text span, then either takes the unit's own span or rewrites one field of the
 * current start. topGrain is fixed by the first unit and lastGrain follows the latest one.
 * mergeWith(DateTimeEntity) combines two built ends into a range, and toFactoidEntity and toJson
 * turn the final state into one model.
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
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A date, time or span built from consecutive units, coarse to fine: 明天 + 早上 + 八点 is
 * tomorrow 08:00. Each finer unit refines the span the coarser ones give; a part of day turns the
 * hours that follow into 24-hour time. mergeWith(DateTimeEntity) folds the left end of a 到/至 range
 * in, so the entity becomes the span from that left end to this one.
 */
public class DateTimeEntity extends Entity {
    private static final String entityTag = "<DateTime>";
    /**
     * Ranks that callers pass as grain, where a larger rank is coarser. Rank 6 appears only as a
     * literal in fallbackGrain, where it maps to WEEK.
     */
    private static final int YEAR = 8;
    private static final int MONTH = 7;
    private static final int DAY = 5;
    private static final int HOUR = 3;
    private static final int MINUTE = 2;
    private static final int SECOND = 1;

    private final String query;
    private final DateTime refDate;
    private final DebugTool debugTool;

    private DateTime startDateTime;
    private DateTime endDateTime;
    private GrainType grainType;
    private DateType dateType;
    private TimeSubType subType;
    private DayType dayType;
    /** Rank of the coarsest and of the latest unit merged (8 year ... 1 second); 0 when empty. */
    private int topGrain;
    private int lastGrain;
    private boolean relative;
    private boolean range;

    /**
     * query is the text offsets refer to; with null, the units' own texts are joined.
     */
    public DateTimeEntity(String query, DateTime refDate, DebugTool debugTool) {
        // A start of -1 marks that no text has been taken yet, which extendSpan checks.
        super(-1, -1, "");
        this.query = query;
        this.refDate = refDate;
        this.debugTool = debugTool;
    }

    /**
     * The entity is invalid until a unit with both ends has been merged. mergeWith(DateTimeEntity)
     * relies on this to ignore or copy an empty end, and toJson then leaves out the model.
     */
    public boolean isValid() {
        return topGrain > 0 && startDateTime != null && endDateTime != null;
    }

    /**
     * The span becomes the union of the unit offsets. With a query, the text is reread as a
     * substring, so the gaps between units are kept: units at 0–2 and 3–5 give query.substring(0,
     * 5). Without a query, the unit texts are joined on the side they fall, and any gap is lost.
     */
    private void extendSpan(int unitStart, int unitEnd, String unitText) {
        if (start < 0) {
            start = unitStart;
            end = unitEnd;
            text = unitText;
            return;
        }
        if (query == null) {
            text = unitStart < start ? unitText + text : text + unitText;
        }
        start = Math.min(start, unitStart);
        end = Math.max(end, unitEnd);
        if (query != null) {
            text = query.substring(start, end);
        }
    }

    /**
     * The hour is reread only when an earlier unit set a part of day; DateTime.normalizeHour does
     * the mapping.
     */
    private int hourInPartOfDay(int hour) {
        return dayType == null ? hour : DateTime.normalizeHour(dayType, hour);
    }

    public void mergeWith(DateTimeUnitEntity unit, int grain) {
        extendSpan(unit.getStart(), unit.getEnd(), unit.getText());
        DateTime unitStart = unit.getStartDateTime();
        DateTime unitEnd = unit.getEndDateTime();
        // topGrain is set only here, so it stays the first unit's grain however fine the later
        // units are. For the first unit, base is the unit's own start.
        boolean first = topGrain == 0;
        if (first) {
            topGrain = grain;
            startDateTime = unitStart;
            endDateTime = unitEnd;
        }
        DateTime base = startDateTime;
        // A later unit that matches no branch below replaces the whole span. The first unit
        // already holds its own span, so it falls through to setTypes only.
        boolean takeUnit = !first;

        // The month keeps the year of the span before it, and the end moves to that month's last
        // day. For example, 二零二五年 + 三月 gives 2025-03-01 to 2025-03-31. Relative months skip this
        // branch and take their own span.
        if (grain == MONTH && !unit.isRelative() && !first) {
            // 二零二五年三月: the month of the year before it.
            startDateTime = unitStart.withYear(base.getYear());
            endDateTime = unitEnd.withYear(base.getYear()).withMaxDayOfMonth();
            takeUnit = false;
            setTypes(unit);
        } else if (grain == DAY && unit instanceof DayEntity && ((DayEntity) unit).getDayType() != null) {
            // 明天早上: the part of day on the date before it.
            dayType = ((DayEntity) unit).getDayType();
            // The date comes from base and the clock times from the unit. Grain and date type are
            // set directly rather than through setTypes, so subType is left as it was.
            startDateTime = onDate(base, unitStart);
            endDateTime = onDate(base, unitEnd);
            dateType = DateType.DURATION;
            grainType = GrainType.PARTOFDAY;
            takeUnit = false;
        } else if (grain == DAY && unit instanceof DayEntity && ((DayEntity) unit).getDateNumber() > 0) {
            // 五号: that day of the month before it (or of the reference month).
            DateTime day = base.withDayOfMonth(((DayEntity) unit).getDateNumber());
            startDateTime = day.withTimeAtStartOfDay();
            endDateTime = day.withTimeAtEndOfDay();
            takeUnit = false;
            setTypes(unit);
        } else if (grain == HOUR && unit.getGrainType() == GrainType.DATETIME && unit.getSubType() == TimeSubType.CONCRETE) {
            // 八点: that time on the date before it, read in its part of day.
            DateTime time = base.withTime(hourInPartOfDay(unitStart.getHourOfDay()), unitStart.getMinuteOfHour(),
                    unitStart.getSecondOfMinute());
            // A concrete hour collapses the span to a single instant.
            startDateTime = time;
            endDateTime = time;
            takeUnit = false;
            setTypes(unit);
        } else if (grain == MINUTE && unit instanceof MinuteEntity) {
            MinuteEntity minute = (MinuteEntity) unit;
            // An override-hour unit brings its own hour, read in the current part of day, and its
            // seconds are reset to 0.
            if (minute.isOverrideHour()) {
                DateTime time = base.withTime(hourInPartOfDay(unitStart.getHourOfDay()), unitStart.getMinuteOfHour(), 0);
                startDateTime = time;
                endDateTime = time;
                takeUnit = false;
                setTypes(unit);
            } else if (!first && minute.getMinuteNumber() >= 0
                    && (unit.getGrainType() == null || unit.getGrainType() == GrainType.DATETIME)) {
                // 八点三十分: the minute of the hour before it.
                startDateTime = base.withMinuteOfHour(minute.getMinuteNumber()).withSecondOfMinute(0);
                endDateTime = startDateTime;
                takeUnit = false;
            }
        } else if (grain == SECOND && unit instanceof SecondEntity && !first
                && ((SecondEntity) unit).getSecondNumber() >= 0 && unit.getGrainType() == null) {
            startDateTime = base.withSecondOfMinute(((SecondEntity) unit).getSecondNumber());
            endDateTime = startDateTime;
            takeUnit = false;
        }
        if (takeUnit) {
            // A relative unit (下周, 三天后, 三个小时) stands for its own span.
            startDateTime = unitStart;
            endDateTime = unitEnd;
            setTypes(unit);
        } else if (first) {
            setTypes(unit);
        }
        // relative is never cleared, so one relative unit marks the whole entity.
        // mergeWith(DateTimeEntity) then borrows no date parts into it.
        if (unit.isRelative()) {
            relative = true;
        }
        // lastGrain matters only to fallbackGrain, when no unit supplied a grain type.
        lastGrain = grain;
    }

    private void setTypes(DateTimeUnitEntity unit) {
        // dateType is always overwritten, even with null, while grain and subtype change only when
        // the unit has them.
        dateType = unit.getDateType();
        if (unit.getGrainType() != null) {
            grainType = unit.getGrainType();
        }
        if (unit.getSubType() != null) {
            subType = unit.getSubType();
        }
    }

    private static DateTime onDate(DateTime date, DateTime time) {
        return date.withTime(time.getHourOfDay(), time.getMinuteOfHour(), time.getSecondOfMinute());
    }

    /**
     * Folds the left end of a range into this right end. Parts the right end leaves out (三点到五点,
     * 三月五号到八号) are taken from the left end, and its part of day carries over.
     */
    public void mergeWith(DateTimeEntity left) {
        // An invalid left end is ignored. An invalid right end takes a full copy of the left end,
        // including its range flag, so it does not become a range here.
        if (!left.isValid()) {
            return;
        }
        if (!isValid()) {
            copyFrom(left);
            return;
        }
        DateTime leftStart = left.startDateTime;
        DateTime rightStart = startDateTime;
        DateTime rightEnd = endDateTime;
        // Parts are borrowed only when the right end starts finer than the left end and is not
        // relative. For example, 明天下午三点到五点 gives the right end tomorrow's date, and 五 is read in
        // the left end's 下午 because the right end has no part of day of its own.
        if (topGrain < left.topGrain && !relative) {
            if (topGrain <= HOUR) {
                DayType pod = dayType != null ? dayType : left.dayType;
                rightStart = leftStart.withTime(normalize(pod, rightStart.getHourOfDay()), rightStart.getMinuteOfHour(),
                        rightStart.getSecondOfMinute());
                rightEnd = leftStart.withTime(normalize(pod, rightEnd.getHourOfDay()), rightEnd.getMinuteOfHour(),
                        rightEnd.getSecondOfMinute());
            } else if (topGrain <= DAY) {
                // For example, in 三月五号到八号 the 八号 end keeps its day and takes the left end's year
                // and month, giving March 8.
                rightStart = rightStart.withDayOfMonth(1).withYear(leftStart.getYear()).withMonthOfYear(leftStart.getMonthOfYear())
                        .withDayOfMonth(rightStart.getDayOfMonth());
                rightEnd = rightEnd.withDayOfMonth(1).withYear(leftStart.getYear()).withMonthOfYear(leftStart.getMonthOfYear())
                        .withDayOfMonth(rightEnd.getDayOfMonth());
            } else if (topGrain == MONTH) {
                // A month-only right end takes only the year of the left end.
                rightStart = rightStart.withYear(leftStart.getYear());
                rightEnd = rightEnd.withYear(leftStart.getYear());
            }
        }
        extendSpan(left.getStart(), left.getEnd(), left.getText());
        // The range always starts at the left end. Its end is the later of the adjusted right
        // start and right end, so the range never ends before the right start.
        startDateTime = leftStart;
        endDateTime = rightEnd.getMillis() >= rightStart.getMillis() ? rightEnd : rightStart;
        // A grain that differs between the two ends becomes ARBITRARY.
        grainType = grainType == left.grainType ? grainType : GrainType.ARBITRARY;
        dateType = DateType.DURATION;
        // topGrain keeps the coarser rank of the two ends.
        topGrain = Math.max(topGrain, left.topGrain);
        relative = relative || left.relative;
        range = true;
    }

    private static int normalize(DayType pod, int hour) {
        return pod == null ? hour : DateTime.normalizeHour(pod, hour);
    }

    private void copyFrom(DateTimeEntity other) {
        start = other.start;
        end = other.end;
        text = other.text;
        startDateTime = other.startDateTime;
        endDateTime = other.endDateTime;
        grainType = other.grainType;
        dateType = other.dateType;
        subType = other.subType;
        dayType = other.dayType;
        topGrain = other.topGrain;
        lastGrain = other.lastGrain;
        relative = other.relative;
        range = other.range;
    }

    /**
     * Used when no unit gave a grain type. A lastGrain of 0 (no unit), 1 or any unlisted rank
     * gives SECOND.
     */
    private GrainType fallbackGrain() {
        switch (lastGrain) {
            case YEAR:
                return GrainType.YEAR;
            case MONTH:
                return GrainType.MONTH;
            case 6:
                return GrainType.WEEK;
            case DAY:
                return GrainType.DAY;
            case HOUR:
                return GrainType.HOUR;
            case MINUTE:
                return GrainType.MINUTE;
            default:
                return GrainType.SECOND;
        }
    }

    /**
     * One factoid with one model: a date, a date_time, or a duration from start to end.
     */
    @Override
    public List<FactoidEntity> toFactoidEntity() {
        // A null date type or a range forces DURATION, which then needs a grain. A range also
        // drops its subtype below.
        DateType type = dateType == null || range ? DateType.DURATION : dateType;
        DateTimeModel model = DateTime.getDateModel(startDateTime, endDateTime, type);
        if (type == DateType.DURATION) {
            model.setGrain(grainType != null ? grainType : fallbackGrain());
        }
        if (subType != null && !range) {
            model.setSubType(subType);
        }
        Map<String, DateTimeModel> models = new HashMap<>();
        // The map is keyed by the model's type and holds this one model, which toJson reads back
        // as its single value.
        models.put(model.getType(), model);
        return Collections.singletonList(new FactoidEntity(getStart(), getEnd(), getText(), null, models));
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = basicJsonFields();
        if (isValid()) {
            // The model is added only for a valid entity, so an empty one is written with its
            // basic fields alone.
            json.add("model", toFactoidEntity().get(0).getRefDateTimeModelMap().values().iterator().next().toJson());
        }
        return json;
    }

    @Override
    public String getEntityTag() {
        return entityTag;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }
}
