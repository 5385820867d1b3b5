/*
 * Lists the kinds of recognized time; each pairs the type string stored in DateTimeModel with the
 * SimpleDateFormat pattern that DateTime.getDateModel uses for it. The lunar kinds reuse the solar
 * patterns.
 */
package com.xiaomi.ai.nlp.factoid.entities.datetime;

public enum DateType {
    DATE("date", DateTime.DATE_FORMAT),
    LUNARDATE("lunar_date", DateTime.DATE_FORMAT),
    DATETIME("date_time", DateTime.DATETIME_FORMAT),
    LUNARDATETIME("lunar_date_time", DateTime.DATETIME_FORMAT),
    DURATION("duration", DateTime.DATETIME_FORMAT),
    LUNAR("lunar_duration", DateTime.DATETIME_FORMAT);

    private String type;
    private String format;

    DateType(String type, String format) {
        this.type = type;
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public String getType() {
        return type;
    }
}
