/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.time;

import com.xiaomi.duckling.dimension.time.enums.Grain;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Objects;

public final class Types {
    private Types() {
    }

    /** An instant or an interval. */
    public interface SingleTimeValue {
    }

    /** The date part of a DuckDateTime: a Gregorian date, or one given in the lunar calendar. */
    public interface DateObject {
    }

    public static final class SolarDate implements DateObject {
        public static final SolarDate INSTANCE = new SolarDate();

        private SolarDate() {
        }
    }

    public static final class LunarDate implements DateObject {
        public static final LunarDate INSTANCE = new LunarDate();

        private LunarDate() {
        }
    }

    /** A local date-time in a zone, remembering whether its date came from the lunar calendar. */
    public static final class DuckDateTime {
        private final LocalDateTime local;
        private final ZoneId zone;
        private final DateObject date;

        public DuckDateTime(LocalDateTime local, ZoneId zone, DateObject date) {
            this.local = local;
            this.zone = zone;
            this.date = date;
        }

        public ZonedDateTime toZonedDateTime() {
            return local.atZone(zone);
        }

        public DateObject date() {
            return date;
        }

        public DuckDateTime plusWeeks(int n) {
            return new DuckDateTime(local.plusWeeks(n), zone, date);
        }

        public DuckDateTime plusMonths(int n) {
            return new DuckDateTime(local.plusMonths(n), zone, date);
        }

        public DuckDateTime plusYears(int n) {
            return new DuckDateTime(local.plusYears(n), zone, date);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DuckDateTime && ((DuckDateTime) o).local.equals(local) && ((DuckDateTime) o).zone.equals(zone);
        }

        @Override
        public int hashCode() {
            return local.hashCode();
        }

        @Override
        public String toString() {
            return local.toString();
        }
    }

    public static final class InstantValue {
        private final DuckDateTime datetime;
        private final Grain grain;

        public InstantValue(DuckDateTime datetime, Grain grain) {
            this.datetime = datetime;
            this.grain = grain;
        }

        public DuckDateTime datetime() {
            return datetime;
        }

        public Grain grain() {
            return grain;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof InstantValue && ((InstantValue) o).datetime.equals(datetime) && ((InstantValue) o).grain == grain;
        }

        @Override
        public int hashCode() {
            return Objects.hash(datetime, grain);
        }

        @Override
        public String toString() {
            return datetime + "/" + grain;
        }
    }

    public static final class SimpleValue implements SingleTimeValue {
        private final InstantValue instant;

        public SimpleValue(InstantValue instant) {
            this.instant = instant;
        }

        public InstantValue instant() {
            return instant;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SimpleValue && ((SimpleValue) o).instant.equals(instant);
        }

        @Override
        public int hashCode() {
            return instant.hashCode();
        }

        @Override
        public String toString() {
            return instant.toString();
        }
    }

    public static final class IntervalValue implements SingleTimeValue {
        private final InstantValue start;
        private final InstantValue end;

        public IntervalValue(InstantValue start, InstantValue end) {
            this.start = start;
            this.end = end;
        }

        public InstantValue start() {
            return start;
        }

        public InstantValue end() {
            return end;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IntervalValue && ((IntervalValue) o).start.equals(start) && ((IntervalValue) o).end.equals(end);
        }

        @Override
        public int hashCode() {
            return Objects.hash(start, end);
        }

        @Override
        public String toString() {
            return start + " - " + end;
        }
    }
}
