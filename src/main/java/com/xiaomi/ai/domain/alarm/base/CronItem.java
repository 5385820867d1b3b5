/*
 * Holds an alarm schedule as seven cron-style text fields and turns it into number lists and
 * spoken Chinese phrases. It is built by splitting a cron string, from a DateTime plus a repeat
 * type and its extra text, or from a DateTime alone for a one-off time. The repeat-type
 * constructor uses isCronCircleExtra to decide whether to copy cron tokens from extra or convert
 * plain tokens with intentionCircleExtraToCron. getTimeToSpeak joins the phrase from getDayToSpeak
 * with the clock fields.
 */
package com.xiaomi.ai.domain.alarm.base;

import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CronItem {
    /**
     * Fields stay null when a constructor leaves them unset. Elsewhere in the class "*" is read as
     * every value and "?" as unspecified.
     */
    private String second;
    private String minute;
    private String hour;
    private String day;
    private String month;
    private String weekday;
    private String year;

    /**
     * Needs at least seven tokens split on single spaces. With fewer tokens or an empty string
     * every field stays null, and tokens past the seventh are ignored.
     */
    public CronItem(String cronString) {
        if (!StringUtils.isEmpty(cronString)) {
            String[] items = cronString.split(" ");
            if (items.length >= 7) {
                second = items[0];
                minute = items[1];
                hour = items[2];
                day = items[3];
                month = items[4];
                weekday = items[5];
                year = items[6];
            }
        }
    }

    /**
     * The clock fields always come from dateTime. For everyweek, monthly or yearly with an empty
     * extra, day, month, weekday and year stay null. Any other type, including null, becomes daily
     * with all four set to "*".
     */
    public CronItem(DateTime dateTime, String type, String extra) {
        this.second = "" + dateTime.getSecondOfMinute();
        this.minute = "" + dateTime.getMinuteOfHour();
        this.hour = "" + dateTime.getHourOfDay();
        if ("everyweek".equals(type)) {
            if (StringUtils.isNotEmpty(extra)) {
                if (isCronCircleExtra(extra)) {
                    // A cron-form extra supplies its sixth token; otherwise each plain token
                    // becomes a weekday number.
                    weekday = extra.split(" ")[5];
                } else {
                    weekday = intentionCircleExtraToCron(type, extra);
                }
                day = "?";
                month = "*";
                year = "*";
            }
        } else if ("monthly".equals(type)) {
            if (StringUtils.isNotEmpty(extra)) {
                weekday = "?";
                if (isCronCircleExtra(extra)) {
                    day = extra.split(" ")[3];
                } else {
                    day = intentionCircleExtraToCron(type, extra);
                }
                month = "*";
                year = "*";
            }
        } else if ("yearly".equals(type)) {
            if (StringUtils.isNotEmpty(extra)) {
                weekday = "?";
                if (isCronCircleExtra(extra)) {
                    day = extra.split(" ")[3];
                    month = extra.split(" ")[4];
                } else {
                    // Plain yearly extra is read as month-day tokens. For "0305 0320" the joined
                    // "0305,0320" loses each leading two digits and one optional zero, giving day
                    // "5,20", and the month is 3. The month comes only from the first two
                    // characters, so every listed day gets that month.
                    day = intentionCircleExtraToCron(type, extra);
                    day = day.replaceAll("^[0-9]{2}0?", "");
                    day = day.replaceAll("-[0-9]{2}0?", "-");
                    day = day.replaceAll(",[0-9]{2}0?", ",");
                    month = "" + Integer.parseInt(extra.substring(0, 2));
                }
                year = "*";
            }
        } else {
            this.weekday = "*";
            this.day = "*";
            this.month = "*";
            this.year = "*";
        }
    }

    /**
     * One-off schedule: concrete day, month and year from dateTime, with weekday "*".
     */
    public CronItem(DateTime dateTime) {
        this.second = "" + dateTime.getSecondOfMinute();
        this.minute = "" + dateTime.getMinuteOfHour();
        this.hour = "" + dateTime.getHourOfDay();
        this.weekday = "*";
        this.day = "" + dateTime.getDayOfMonth();
        this.month = "" + dateTime.getMonthOfYear();
        this.year = "" + dateTime.getYear();
    }

    /**
     * Expands a comma list of numbers and inclusive ranges, so "1,3-5" gives [1, 3, 4, 5]. "*",
     * "?", blank, null and the literal "null" (what toShow writes for a null field) give an empty
     * list. A range whose start exceeds its end adds nothing, and non-numeric items throw
     * NumberFormatException.
     */
    private List<Integer> cronWeekOrDayToNumbers(String string) {
        List<Integer> result = new ArrayList<>();
        if (!"*".equals(string) && !"?".equals(string) && StringUtils.isNotBlank(string) && !"null".equals(string)) {
            String[] items = string.split(",");
            for (String item : items) {
                if (item.contains("-")) {
                    String[] daysString = item.split("-");
                    // A trailing dash such as "4-" splits into one element, so only 4 is added.
                    if (daysString.length == 1) {
                        result.add(Integer.parseInt(daysString[0]));
                    } else if (daysString.length == 2) { // 期望格式：0-0,or6-6,or0-6
                        int first = Integer.parseInt(daysString[0]);
                        int last = Integer.parseInt(daysString[1]);
                        for (int i = first; i <= last; i++) {
                            result.add(i);
                        }
                    }
                } else {
                    result.add(Integer.parseInt(item));
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when extra contains "*", "?" or ","; every other input returns false. On
     * true the constructor indexes the space-split tokens, so such an extra must be a full cron
     * string.
     */
    public boolean isCronCircleExtra(String caiExtra) {
        if (caiExtra.contains("*") || caiExtra.contains("?") || caiExtra.contains(",")) {
            return true;
        }

        if (caiExtra.toLowerCase().replace(" ", "").matches("[a-z]+")) {
            return false;
        }

        String[] items = caiExtra.split(" ");
        if (items.length < 6) {
            return false;
        }

        int itemCount = caiExtra.split(" ").length;

        return false;
    }

    /**
     * For everyweek, each space-separated token goes through TimeUtils.weekdayToNumber and the
     * results are joined with commas. For monthly and yearly, spaces become commas. Other types
     * and an empty extra give an empty string.
     */
    private static String intentionCircleExtraToCron(String type, String extra) {
        if (StringUtils.isEmpty(extra)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if ("everyweek".equals(type)) {
            String[] items = extra.split(" ");
            for (String item : items) {
                if (StringUtils.isNotEmpty(builder.toString())) {
                    builder.append(",");
                }
                builder.append(TimeUtils.weekdayToNumber(item));
            }
        } else if ("monthly".equals(type)) {
            builder.append(extra.replaceAll(" ", ","));
        } else if ("yearly".equals(type)) {
            builder.append(extra.replaceAll(" ", ","));
        }
        return builder.toString();
    }


    /**
     * Tests field patterns in order. Weekly when year and month are "*", day is "?" or "*", and
     * weekday is concrete. Monthly when only day is concrete: "1-5" gives 每月1日到5日. Yearly when
     * month and day are concrete: month 3 and day "5,20" give 每年3月5日、3月20日. Daily schedules and
     * one-off dates fall through to an empty string.
     */
    public String getDayToSpeak() {
        scala.collection.mutable.StringBuilder sb = new scala.collection.mutable.StringBuilder();
        if ("*".equals(year) && "*".equals(month) && ("?".equals(day) || "*".equals(day)) && !"*".equals(weekday)
                && !"?".equals(weekday)) {
            String weekdayToSpeak = getWeekdayToSpeak();
            // A non-empty getWeekdayToSpeak result already starts with 每, so this keeps it from
            // doubling.
            if (!weekdayToSpeak.startsWith("每")) {
                sb.append("每");
            }
            sb.append(weekdayToSpeak);
        } else if ("*".equals(year) && "*".equals(month) && !"*".equals(day) && !"?".equals(day)) {
            sb.append("每月")
                    .append(day.replaceAll(",", "日、").replaceAll("-", "日到"))
                    .append("日");
        } else if ("*".equals(year) && !"*".equals(month) && !"*".equals(day) && !"?".equals(day)) {
            String tmp = month + "月";
            sb.append("每年").append(tmp)
                    .append(day.replaceAll(",", "日、").replaceAll("-", "日到")
                            .replaceAll("、", "、" + tmp).replaceAll("到", "到" + tmp))
                    .append("日");
        }
        return sb.toString();
    }

    public List<Integer> getDays() {
        List<Integer> result = new ArrayList<>();
        if (StringUtils.isNotEmpty(day) && !"*".equals(day) && !"?".equals(day)) {
            result.addAll(cronWeekOrDayToNumbers(day));
        }
        return result;
    }

    /**
     * Sets hour, minute and second on a new DateTime wherever those fields are concrete, then
     * appends SpeakTime's toSpeakDay(false) text after the day phrase. If any clock field is null,
     * as after a short cron string, only the day phrase is returned. Non-numeric clock fields
     * throw NumberFormatException.
     */
    public String getTimeToSpeak(Long time, String city) {
        scala.collection.mutable.StringBuilder result = new scala.collection.mutable.StringBuilder();
        result.append(getDayToSpeak());

        DateTime cronTime = new DateTime();
        if (hour == null || second == null || minute == null) {
            return result.toString();
        }
        if (!"*".equals(hour) && !"?".equals(hour)) {
            cronTime = cronTime.withHourOfDay(Integer.parseInt(hour));
        }
        if (!"*".equals(minute) && !"?".equals(minute)) {
            cronTime = cronTime.withMinuteOfHour(Integer.parseInt(minute));
        }
        if (!"*".equals(second) && !"?".equals(second)) {
            cronTime = cronTime.withSecondOfMinute(Integer.parseInt(second));
        }

        SpeakTime speakTime = new SpeakTime(cronTime, time, city);

        result.append(speakTime.toSpeakDay(false));
        return result.toString();
    }

    /**
     * A "*" weekday yields all seven numbers 0 to 6; "?", null or empty yields an empty list.
     */
    public List<Integer> getWeekNumbers() {
        List<Integer> weeks = new ArrayList<>();
        if (StringUtils.isNotEmpty(weekday)) {
            if ("*".equals(weekday)) {
                for (int i = 0; i < 7; i++) {
                    weeks.add(i);
                }
            } else if (!"?".equals(weekday)) {
                weeks.addAll(cronWeekOrDayToNumbers(weekday));
            }
        }
        return weeks;
    }

    /**
     * Appends one 周 phrase per comma item after 每, with no separator between items. A range takes
     * its start from the first character only, so it needs a one-digit start such as "1-5".
     */
    public String getWeekdayToSpeak() {
        if (StringUtils.isEmpty(weekday) || "*".equals(weekday) || "?".equals(weekday)) {
            return "";
        }

        String[] items = weekday.split(",");
        scala.collection.mutable.StringBuilder builder = new scala.collection.mutable.StringBuilder();
        builder.append("每");

        for (String item : items) {
            if (item.contains("-")) {
                builder.append("周").append(TimeUtils.dayOfWeekToSpeak(Integer.parseInt(item.substring(0, 1))))
                        .append("到").append("周")
                        .append(TimeUtils.dayOfWeekToSpeak(Integer.parseInt(item.substring(2))));
            } else {
                builder.append("周").append(TimeUtils.dayOfWeekToSpeak(Integer.parseInt(item)));
            }
        }

        return builder.toString();
    }

    public String getSecond() {
        return second;
    }

    public String getMinute() {
        return minute;
    }

    public String getHour() {
        return hour;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getYear() {
        return year;
    }

    /**
     * Writes the fields in the order the string constructor reads them, so the output parses back.
     * Null fields appear as "null".
     */
    public String toShow() {
        scala.collection.mutable.StringBuilder builder = new scala.collection.mutable.StringBuilder();
        builder.append(second).append(" ").append(minute).append(" ").append(hour).append(" ").append(day).append(" ")
                .append(month).append(" ").append(weekday).append(" ").append(year);
        return builder.toString();
    }

}
