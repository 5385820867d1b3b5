/*
 * Gives an instant as seen in a location's time zone. It falls back to Asia/Shanghai when the
 * location has no zone id or its zone cannot be read. Both overloads follow the same steps: pick
 * the zone, choose the instant, then re-express it in that zone.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import com.xiaomi.ai.domain.time.core.Location;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeZoneUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeZoneUtil.class);
    private static final String defaultTimezonId = "Asia/Shanghai";

    /**
     * A ts of 0 means now, from the system clock. Otherwise ts is epoch millis. Changing the zone
     * changes only how fields such as the hour read, not the instant itself.
     */
    public static DateTime getLocationTime(String traceId, Location location, long ts) {
        DateTimeZone locDateTimeZone = DateTimeZone.forID(defaultTimezonId);
        // An unknown zone id makes forID throw, and a null location fails on getZoneId. Both are
        // caught, logged, and keep the Shanghai default.
        try {
            String timezone = location.getZoneId();
            // Joda maps a null id to the JVM default zone without throwing, so a missing zoneId
            // keeps the fallback.
            locDateTimeZone = timezone == null ? locDateTimeZone : DateTimeZone.forID(timezone);
        } catch (Exception e) {
            LOGGER.warn("{} can not get timezone of zoneId. location: {}", traceId, location);
        }
        DateTime dateTime = new DateTime();
        if (ts != 0) {
            dateTime = dateTime.withMillis(ts);
        }
        dateTime = dateTime.toDateTime(locDateTimeZone);
        return dateTime;
    }

    /**
     * Same zone choice and fallback as the overload above.
     */
    public static DateTime getLocationTime(String traceId, Location location, long ts, Map<String, Object> qcsMap) {
        DateTimeZone locDateTimeZone = DateTimeZone.forID(defaultTimezonId);
        try {
            String timezone = location.getZoneId();
            locDateTimeZone = timezone == null ? locDateTimeZone : DateTimeZone.forID(timezone);
        } catch (Exception e) {
            LOGGER.warn("{} can not get timezone of zoneId. location: {}", traceId, location);
        }
        DateTime dateTime = new DateTime();
        if (ts != 0) {
            dateTime = dateTime.withMillis(ts);
        }
        //动态时区自动转化
        dateTime = dateTime.toDateTime(locDateTimeZone);

        return dateTime;
    }
}
