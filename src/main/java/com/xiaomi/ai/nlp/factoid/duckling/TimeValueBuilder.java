/*
 * Turns a parsed time expression into a DateTimeModel, either from a TimeValue (a single instant
 * or an interval) or from a DurationData measured against a reference time. Each factory fills
 * exactly one of the two sources, and toDateTimeModel picks the conversion by checking whether
 * timeValue is set. The duration path reads context and options, while the time-value path reads
 * node for its rule name and token data. Because of this, a builder must be used only with the
 * conversion its factory prepared.
 */
package com.xiaomi.ai.nlp.factoid.duckling;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeRawInfo;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.GrainType;
import com.xiaomi.ai.nlp.factoid.entities.datetime.TimeSubType;
import com.xiaomi.duckling.Types;
import com.xiaomi.duckling.dimension.time.TimeData;
import com.xiaomi.duckling.dimension.time.TimeValue;
import com.xiaomi.duckling.dimension.time.Types.InstantValue;
import com.xiaomi.duckling.dimension.time.Types.IntervalValue;
import com.xiaomi.duckling.dimension.time.Types.LunarDate;
import com.xiaomi.duckling.dimension.time.Types.SimpleValue;
import com.xiaomi.duckling.dimension.time.duration.DurationData;
import com.xiaomi.duckling.dimension.time.enums.Calendar;
import com.xiaomi.duckling.dimension.time.enums.Grain;
import com.xiaomi.duckling.dimension.time.enums.Lunar;
import com.xiaomi.duckling.types.Node;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.NotImplementedException;

import scala.Option;

/**
 *
 * TimeValueBuilder creates the DateTimeModel from duckling's TimeValue or DurationData.
 *
 */
public class TimeValueBuilder {
  /**
   * Full timestamp pattern, used for interval ends and for values finer than a day; fmtDate is
   * used only for plain day-grain dates.
   */
  private static DateTimeFormatter fmtDateTime =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
  private static DateTimeFormatter fmtDate = DateTimeFormatter.ofPattern("yyyy-MM-dd");

  private TimeValue timeValue;
  private DurationData durationData;
  private Node node;
  private Types.Context context;
  private Types.Options options;

  /**
   * Kept private so the factories decide which of timeValue or durationData is null.
   */
  private TimeValueBuilder(TimeValue t, DurationData d, Types.Context c, Node n,
      Types.Options o) {
    this.timeValue = t;
    this.durationData = d;
    this.node = n;
    this.context = c;
    this.options = o;
  }

  /**
   * Leaves context null, so only the time-value conversion can run on the result.
   */
  public static TimeValueBuilder of(TimeValue t, Node node, Types.Options options) {
    return new TimeValueBuilder(t, null, null, node, options);
  }

  /**
   * Leaves timeValue null, which sends toDateTimeModel to the duration conversion.
   */
  public static TimeValueBuilder of(Types.Context context, DurationData dd, Node node, Types.Options o) {
    return new TimeValueBuilder(null, dd, context, node, o);
  }

  /**
   * Shifts the reference time by the duration in its grain to get the far end, with the direction
   * set by alwaysInFuture. For example, with reference 2020-01-01T10:00:00, grain Hour and value
   * 3, future mode gives start 10:00:00 and end 13:00:00, and past mode gives start 07:00:00 and
   * end 10:00:00.
   */
  DateTimeModel durationToDateTimeModel() {
    DateTimeModel entity = new DateTimeModel(DateType.DURATION);

    ZonedDateTime nowDateTime = context.referenceTime();

    boolean alwaysInFuture = options.timeOptions().alwaysInFuture();
    // This is the reference time, not yet the model's start; the step at the end decides which
    // side it fills.
    String startDateTime = context.referenceTime().format(fmtDateTime);
    String endDateTime = null;
    GrainType grainType;
    ZonedDateTime start;
    switch (durationData.grain()) {
      case Second:
        grainType = GrainType.SECOND;
        long seconds = durationData.value();
        if (alwaysInFuture) {
          start = nowDateTime.plusSeconds(seconds);
        } else {
          start = nowDateTime.minusSeconds(seconds);
        }
        break;
      case Minute:
        grainType = GrainType.MINUTE;
        long minutes = durationData.value();
        if (alwaysInFuture) {
          start = nowDateTime.plusMinutes(minutes);
        } else {
          start = nowDateTime.minusMinutes(minutes);
        }
        break;

      case Hour:
        grainType = GrainType.HOUR;
        long hours = durationData.value();
        if (alwaysInFuture) {
          start = nowDateTime.plusHours(hours);
        } else {
          start = nowDateTime.minusHours(hours);
        }
        break;
      case Day:
        grainType = GrainType.DAY;
        long days = durationData.value();
        if (alwaysInFuture) {
          start = nowDateTime.plusDays(days);
        } else {
          start = nowDateTime.minusDays(days);
        }
        break;
      // Weeks are stored at DAY grain as seven days each, so a value of 2 moves the time by 14
      // days.
      case Week:
        grainType = GrainType.DAY;
        days = 7 * durationData.value();
        if (alwaysInFuture) {
          start = nowDateTime.plusDays(days);
        } else {
          start = nowDateTime.minusDays(days);
        }
        break;
      case Month:
        grainType = GrainType.MONTH;
        long months = durationData.value();
        if (alwaysInFuture) {
          start = nowDateTime.plusMonths(months);
        } else {
          start = nowDateTime.minusMonths(months);
        }
        break;
      // Quarters are stored at MONTH grain as three months each, so a value of 2 moves the time by
      // 6 months.
      case Quarter:
        grainType = GrainType.MONTH;
        long quarters = 3 * durationData.value();
        if (alwaysInFuture) {
          start = nowDateTime.plusMonths(quarters);
        } else {
          start = nowDateTime.minusMonths(quarters);
        }
        break;
      case Year:
        grainType = GrainType.YEAR;
        long years = durationData.value();
        // very large year counts leave the other end open
        if (years < 10000) {
          if (alwaysInFuture) {
            start = nowDateTime.plusYears(years);
          } else {
            start = nowDateTime.minusYears(years);
          }
        } else {
          start = null;
        }
        break;
      // Any other grain leaves grain and far end null, so only the reference-time side of the
      // model is filled.
      default:
        grainType = null;
        start = null;
    }
    // Raw info records the grain name and count even when no far end could be computed.
    entity.setRawInfo(new DateTimeRawInfo("duration", durationData.grain().toString(), durationData.value()));

    if (start != null) {
      endDateTime = start.format(fmtDateTime);
    }

    // In past mode the ends are swapped so that start still comes before end: the shifted time
    // becomes start and the reference time becomes end.
    if (alwaysInFuture) {
      entity.setStart(startDateTime);
      entity.setEnd(endDateTime);
    } else {
      entity.setEnd(startDateTime);
      entity.setStart(endDateTime);
    }

    entity.setGrain(grainType);

    return entity;
  }

  /**
   * True when the interval stays within one calendar day, or ends at exactly 00:00:00 on the next
   * day. The three branches cover the same month, a month boundary and a December-to-January year
   * boundary. For example, 2020-01-31T18:00 to 2020-02-01T00:00:00 takes the second branch: start
   * plus one day is Feb 1 and the end is at midnight, so it returns true.
   */
  boolean isPOD(ZonedDateTime start, ZonedDateTime end) {
    if (start.getYear() == end.getYear() && start.getMonthValue() == end.getMonthValue()) {
      return start.getDayOfMonth() == end.getDayOfMonth() || (start.getDayOfMonth() + 1 == end
          .getDayOfMonth() && end.getHour() == 0 && end.getMinute() == 0 && end.getSecond() == 0);
    } else if (start.getYear() == end.getYear() && start.getMonthValue() + 1 == end.getMonthValue()) {
      // plusDays(1) rolls over the month end, so the next day's month and day can be compared with
      // end directly.
      ZonedDateTime dend = start.plusDays(1);
      return dend.getMonthValue() == end.getMonthValue() && dend
          .getDayOfMonth() == end.getDayOfMonth() && end.getHour() == 0 && end.getMinute() == 0
          && end
          .getSecond() == 0;
    } else if (start.getYear() + 1 == end.getYear() && start.getMonthValue() == 12 && end
        .getMonthValue() == 1) {
      ZonedDateTime dend = start.plusDays(1);
      return dend.getYear() == end.getYear() && dend.getMonthValue() == end.getMonthValue() && dend
          .getDayOfMonth() == end.getDayOfMonth() && end.getHour() == 0 && end.getMinute() == 0
          && end
          .getSecond() == 0;
    }
    return false;
  }

  /**
   * Maps a SimpleValue by its grain and an IntervalValue to a DURATION span. Any other kind of
   * value throws.
   */
  DateTimeModel timeValueToDateTimeModel() {
    if (timeValue.timeValue() instanceof SimpleValue) {
      InstantValue singleTimeValue = ((SimpleValue) timeValue.timeValue()).instant();
      DateTimeModel entity;
      String calendarType = "solar";
      // Grains ordered before Day become DATETIME with a full timestamp.
      if (singleTimeValue.grain().compareTo(Grain.Day) < 0) {
        entity = new DateTimeModel(DateType.DATETIME);
        entity.setGrain(GrainType.DATETIME);
        entity.setValue(singleTimeValue.datetime().toZonedDateTime().format(fmtDateTime));
      } else {
        // Week, Month and Year instants become one-unit DURATION spans that start at the instant.
        // For example, Month grain at 2020-03-01T00:00:00 ends at 2020-04-01T00:00:00.
        if (singleTimeValue.grain() == Grain.Week) {
          entity = new DateTimeModel(DateType.DURATION);
          entity.setGrain(GrainType.WEEK);
          entity.setStart(singleTimeValue.datetime().toZonedDateTime().format(fmtDateTime));
          entity.setEnd(singleTimeValue.datetime().plusWeeks(1).toZonedDateTime().format(fmtDateTime));
        } else if (singleTimeValue.grain() == Grain.Month) {
          entity = new DateTimeModel(DateType.DURATION);
          entity.setGrain(GrainType.MONTH);
          entity.setStart(singleTimeValue.datetime().toZonedDateTime().format(fmtDateTime));
          entity.setEnd(singleTimeValue.datetime().plusMonths(1).toZonedDateTime().format(fmtDateTime));
        } else if (singleTimeValue.grain() == Grain.Year) {
          entity = new DateTimeModel(DateType.DURATION);
          entity.setGrain(GrainType.YEAR);
          entity.setStart(singleTimeValue.datetime().toZonedDateTime().format(fmtDateTime));
          entity.setEnd(singleTimeValue.datetime().plusYears(1).toZonedDateTime().format(fmtDateTime));
        } else {
          entity = new DateTimeModel(DateType.DATE);
          entity.setGrain(GrainType.DATE);
          entity.setValue(singleTimeValue.datetime().toZonedDateTime().format(fmtDate));
        }
      }

      // Week values get no subtype. For all others, a rule name containing "<cycle>" marks the
      // value as OFFSET and anything else as CONCRETE. The node must carry a rule name, because
      // Option.get throws on an empty Option.
      if (singleTimeValue.grain() != Grain.Week) {
        final String contain = "<cycle>";
        if (node.rule().get().contains(contain)) {
          entity.setSubType(TimeSubType.OFFSET);
        } else {
          entity.setSubType(TimeSubType.CONCRETE);
        }
      }

      // Lunar is detected from the calendar on the token's TimeData. A lunar value at Day grain
      // also has its type changed to lunar_date.
      if (node.token().data() instanceof TimeData) {
        Option<Calendar> calendarTypeOption = ((TimeData) node.token().data()).calendar();
        if (calendarTypeOption.nonEmpty() && calendarTypeOption.get() instanceof Lunar) {
          calendarType = "lunar";
          if (singleTimeValue.grain() == Grain.Day) {
            entity.setType("lunar_date");
          }
        }
      }
      entity.setCalendar(calendarType);
      // Raw info keeps the simple form of the value together with the chosen calendar.
      entity.setRawInfo(new DateTimeRawInfo("date", timeValue.simple(), calendarType));
      // The festival flag is only ever set to true here; when there is no holiday it keeps the
      // model's default.
      if (timeValue.holiday().nonEmpty()) {
        entity.setFestivalFlag(true);
      }
      return entity;
    }

    // The calendar is taken from the start's date alone, and the end is assumed to share it.
    if (timeValue.timeValue() instanceof IntervalValue) {
      IntervalValue intervalTimeValue = (IntervalValue)timeValue.timeValue();
      boolean pod = isPOD(intervalTimeValue.start().datetime().toZonedDateTime(),
          intervalTimeValue.end().datetime().toZonedDateTime());
      DateTimeModel entity = new DateTimeModel(DateType.DURATION);
      // Intervals within one day, or ending at the next midnight, get PARTOFDAY; all others get
      // ARBITRARY.
      if (pod) {
        entity.setGrain(GrainType.PARTOFDAY);
      } else {
        entity.setGrain(GrainType.ARBITRARY);
      }
      String calendarType = "solar";
      if (intervalTimeValue.start().datetime().date() instanceof LunarDate) {
        calendarType = "lunar";
      }
      entity.setStart(intervalTimeValue.start().datetime().toZonedDateTime().format(fmtDateTime));
      entity.setEnd(intervalTimeValue.end().datetime().toZonedDateTime().format(fmtDateTime));
      entity.setCalendar(calendarType);
      if (timeValue.holiday().nonEmpty()) {
        entity.setFestivalFlag(true);
      }
      return entity;
    }

    // The exception message includes the runtime class so the unsupported kind can be identified.
    throw new NotImplementedException(String.format("time value of type %s not supported",
        timeValue.timeValue().getClass()));
  }

  public DateTimeModel toDateTimeModel() {
    if (timeValue != null) {
      return timeValueToDateTimeModel();
    } else {
      return durationToDateTimeModel();
    }
  }
}
