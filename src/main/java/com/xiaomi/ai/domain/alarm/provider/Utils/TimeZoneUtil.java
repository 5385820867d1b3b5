package com.xiaomi.ai.domain.alarm.provider.Utils;

import com.xiaomi.ai.domain.alarm.core.Location;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeZoneUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeZoneUtil.class);
    private static final String defaultTimezonId = "Asia/Shanghai";

    public static DateTime getLocationTime(String requestId, Location location, long timeStamp) {
        // Shanghai stays in effect when reading or resolving the zone id throws, for example on an
        // unknown id or a null location.
        DateTimeZone dateTimeZone = DateTimeZone.forID(defaultTimezonId);
        try {
            dateTimeZone = DateTimeZone.forID(location.getZoneId());
        } catch (Exception e) {
            LOGGER.warn("{} can not get timezone of zoneId. location: {}", requestId, location);
        }
        // A timestamp of 0 means the current instant; any other value is taken as epoch
        // milliseconds.
        DateTime dateTime = timeStamp == 0 ? new DateTime() : new DateTime().withMillis(timeStamp);
        // The instant is kept and only the zone used for its fields changes.
        DateTime locationDatetime = dateTime.toDateTime(dateTimeZone);
        return locationDatetime;
    }

    public static DateTime getLocationTime(String requestId, Location location, long timeStamp, Map<String, Object> stopTts) {
        DateTimeZone dateTimeZone = DateTimeZone.forID(defaultTimezonId);
        try {
            dateTimeZone = DateTimeZone.forID(location.getZoneId());
        } catch (Exception e) {
            // This flag is how callers learn of the fallback. stopTts must be non-null and
            // writable, or this put throws out of the catch.
            stopTts.put("NotTimezone", true);
            LOGGER.warn("{} can not get timezone of zoneId. location: {}", requestId, location);
        }
        DateTime dateTime = timeStamp == 0 ? new DateTime() : new DateTime().withMillis(timeStamp);
        DateTime locationDatetime = dateTime.toDateTime(dateTimeZone);
        return locationDatetime;
    }
}
