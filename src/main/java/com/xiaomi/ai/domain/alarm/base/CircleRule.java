/*
 * Parses a semicolon-separated recurrence rule of KEY=VALUE items (FREQ, BYDAY, BYMONTH,
 * BYMONTHDAY, COUNT, INTERVAL, UNTIL) into lower-case string slots. Those slots are then used two
 * ways: toSpeak renders a Chinese phrase for the repetition, and getNearestRingDateTime finds the
 * next ring time after a given moment. Both constructors call fillSlots first, and the
 * two-argument one then fills missing BY slots from a sample date. BYDAY values with an ordinal go
 * through getByDayPair, getDateTimeOfIndexWeek and getIndexWeekPair, which together locate the
 * n-th weekday of a month. The public setters overwrite slots directly, without re-parsing rawText
 * or normalizing case.
 */
package com.xiaomi.ai.domain.alarm.base;

import com.xiaomi.ai.domain.alarm.utils.TimeUtils;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class CircleRule {

    /**
     * Comma-separated day codes as parsed, such as "mo,we", or with an ordinal prefix such as
     * "2su" or "-1fr"; they are lower case when filled by fillSlots.
     */
    private String byDay;
    private String byMonth;
    private String byMonthDay;
    /**
     * Set to -1 by fillSlots whenever the rule text is non-empty and has no COUNT item; stays null
     * when the text is empty.
     */
    private Integer count;
    private String freq;
    /**
     * Defaults to 1 after parsing non-empty text; stays null for empty text, and then getInterval
     * and toSpeak fail when they unbox it.
     */
    private Integer interval;
    private String wkst;
    private String rawText;
    /**
     * Raw lower-cased UNTIL value, converted to a DateTime only on demand by getUntilTime(String).
     */
    private String untilTime;

    public CircleRule(String circleRule) {
        this.rawText = circleRule;
        fillSlots();
    }



    /**
     * Builds the day phrase from byDay. With showmany true it puts "、" between days, so "1mo,-1fr"
     * gives "第1个周一、最后一个周五"; with false the days are joined directly, as "周一周三". The exact lists
     * "mo,tu,we,th,fr" and "sa,su" return fixed phrases at once, and an empty or unset byDay
     * yields "".
     */
    private String byDayToSpeak(Boolean showmany) {
        StringBuilder stringBuilder = new StringBuilder();
        // Becomes true after the first token, so the separator goes only before later tokens.
        boolean first = false;
        if (isSetByDay()) {
            if ("mo,tu,we,th,fr".equals(this.byDay)) {
                return "周一到周五";
            }
            if ("sa,su".equals(this.byDay)) {
                return "周末";
            }
            for (String s : this.byDay.split(",")) {
                if (first && showmany) {
                    stringBuilder.append("、");
                }
                // Prefix handling reads only one digit: "-2fr" gives 倒数第2个 and "3th" gives 第3个.
                // "-1" is tested before the general minus case so that it reads as 最后一个.
                if (s.startsWith("-1")) {
                    stringBuilder.append("最后一个");
                    s = s.substring(2);
                } else if (s.startsWith("-")) {
                    stringBuilder.append("倒数第");
                    stringBuilder.append(s.substring(1, 2));
                    stringBuilder.append("个");
                    s = s.substring(2);
                } else if (StringUtils.isNumeric(s.substring(0, 1))) {
                    stringBuilder.append("第");
                    stringBuilder.append(s, 0, 1);
                    stringBuilder.append("个");
                    s = s.substring(1);
                }

                // Codes outside mo..su append no day name, leaving only any ordinal text.
                switch (s) {
                    case "mo": {
                        stringBuilder.append("周一");
                        break;
                    }
                    case "tu": {
                        stringBuilder.append("周二");
                        break;
                    }
                    case "we": {
                        stringBuilder.append("周三");
                        break;
                    }
                    case "th": {
                        stringBuilder.append("周四");
                        break;
                    }
                    case "fr": {
                        stringBuilder.append("周五");
                        break;
                    }
                    case "sa": {
                        stringBuilder.append("周六");
                        break;
                    }
                    case "su": {
                        stringBuilder.append("周日");
                        break;
                    }
                }
                first = true;
            }

        }
        return stringBuilder.toString();
    }

    private String byMonthDayToSpeak() {
        if (isSetByMonthDay()) {
            // Example: "1,15" becomes "1日、15日"; the values are not validated.
            return this.byMonthDay.replace(",", "日、") + "日";
        }
        return "";
    }

    private String byMonthToSpeak() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.byMonth != null && !this.byMonth.isEmpty()) {
            for (String s : this.byMonth.split(",")) {
                if (!stringBuilder.toString().isEmpty()) {
                    stringBuilder.append("、");
                }

                // Parsing drops leading zeros, so "03,12" reads "3月、12月"; a non-numeric month
                // throws NumberFormatException.
                stringBuilder.append(Integer.parseInt(s));
                stringBuilder.append("月");
            }

        }

        return stringBuilder.toString();
    }

    /**
     * Empty text leaves every slot null, including count and interval. Every item must contain
     * '=', because an item without one throws ArrayIndexOutOfBoundsException when pair[1] is read.
     * A repeated key keeps its last value, and unrecognized keys, wkst among them, are ignored.
     */
    private void fillSlots() {
        if (StringUtils.isEmpty(this.rawText)) {
            return;
        }
        // Lower-casing here is why all switch labels and the later helpers compare against
        // lower-case codes.
        String[] ruleItems = this.rawText.toLowerCase().split(";");
        this.count = -1;
        for (String ruleItem : ruleItems) {
            String[] pair = ruleItem.split("=");
            String itemKey = pair[0];
            String itemValue = pair[1];

            switch (itemKey) {
                case "freq":
                    this.freq = itemValue;
                    break;
                case "bymonth":
                    this.byMonth = itemValue;
                    break;
                case "byday":
                    this.byDay = itemValue;
                    break;
                case "bymonthday":
                    this.byMonthDay = itemValue;
                    break;
                case "count":
                    this.count = Integer.parseInt(itemValue);
                    break;
                case "interval":
                    this.interval = Integer.parseInt(itemValue);
                    break;
                case "until":
                    this.untilTime = itemValue;
                    break;
                default:
                    break;
            }
        }
        if(this.interval == null) {
            this.interval = 1;
        }
    }

    /**
     * Keeps only tokens made of one digit from 0 to 5 followed by letters, so "2mo" becomes (2,
     * "mo"). Unprefixed "mo" and negative "-1fr" are dropped, so those forms yield no ring date in
     * the BYDAY branches.
     */
    private List<Pair<Integer, String>> getByDayPair() {
        List<Pair<Integer, String>> list = new ArrayList<>();
        if (this.isSetByDay()) {
            for (String p : this.byDay.split(",")) {
                if (p.matches("[0-5][a-z]+")) {
                    Integer idx = Integer.parseInt(p.substring(0,1)) ;
                    Pair<Integer, String> pair =  new ImmutablePair<>(idx, p.substring(1));
                    list.add(pair);
                }
            }
        }
        return list;
    }

    /**
     * Expects base to be the first of a month, as both callers pass. It scans the first seven days
     * for the wanted weekday, whose ordinal from getIndexWeekPair is then 1, and moves forward by
     * the wanted ordinal minus one in weeks. Example: if the first Wednesday is the 4th, rule (3,
     * "we") gives the 18th. If the result leaves the month it returns null, as for a fifth Friday
     * in a month with four, or ordinal 0, which moves back a week.
     */
    private DateTime getDateTimeOfIndexWeek(DateTime base, Pair<Integer, String> p) {
        for (int i = 0; i < 7; i++) {
            DateTime current = base.plusDays(i);
            Pair<Integer, String> curPair = getIndexWeekPair(current);
            if (p.getRight().equals(curPair.getRight())) {
                DateTime result = current.plusWeeks(p.getLeft() - curPair.getLeft());
                if (result.getMonthOfYear() == base.getMonthOfYear()) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns (ordinal, two-letter code) for the date's weekday within its month. It steps back
     * whole weeks until it passes the first of the month, and the number of steps is the ordinal.
     * Example: the 9th minus one week is the 2nd, still in the month; minus two weeks leaves it,
     * so the pair is (2, code).
     */
    private Pair<Integer, String> getIndexWeekPair(DateTime date) {
        Pair<Integer, String> p = null;
        // The code is the lower-cased first two letters of the English name TimeUtils gives for
        // the day number, so it can be compared with the codes held in byDay.
        String dayOfWeek = TimeUtils.dayOfWeekToEnglish(String.valueOf(date.getDayOfWeek()), false).substring(0, 2).toLowerCase();
        DateTime startOfMonth = date.withDayOfMonth(1).withTimeAtStartOfDay();
        int i = 1;
        //只取5周
        for(;i < 6; i++){
            DateTime lastI = date.plusWeeks(0 - i).withTimeAtStartOfDay();
            if (lastI.getMillis() < startOfMonth.getMillis()){
                p = new ImmutablePair<>(i, dayOfWeek);
                break;
            }
        }
        return p;
    }

    /**
     * Returns the day numbers only when byMonthDay holds nothing but digits and commas. Negative
     * forms like "-1" give an empty list, and then the BYMONTHDAY branches find nothing.
     */
    public List<Integer> getMonthDays() {
        List<Integer> nums = new ArrayList<>();
        if(this.isSetByMonthDay()) {
            String days = this.getByMonthDay();
            if(days.matches("[0-9,]+")) {
                for(String day : days.split(",")) {
                    nums.add(Integer.parseInt(day));
                }
            }
        }
        return nums;
    }

    /**
     * Requires byMonth to be set, since a null value throws here, and each part must parse as an
     * integer.
     */
    public List<Integer> getMonths() {
        List<Integer> months = new ArrayList<>();
        if(byMonth.contains(",")) {
            for(String m : byMonth.split(",")) {
                months.add(Integer.parseInt(m));
            }
        } else {
            months.add(Integer.parseInt(byMonth));
        }
        return months;
    }

    /**
     * The format argument is passed to getUntilTime as a time zone, and freq must be non-null.
     * Each branch looks at most two cycles ahead, the current one and one interval later. A
     * candidate is accepted only if it is strictly after curTime and strictly before UNTIL, and
     * the method returns null when none qualifies. Candidates are tried in the order listed in the
     * rule, not in sorted order.
     */
    public DateTime getNearestRingDateTime(DateTime curTime, String format) {
        DateTime untilTime = this.getUntilTime(format);
        switch (this.freq) {
            case "daily": {
                // Daily simply adds interval days to curTime: interval 3 from the 1st gives the
                // 4th.
                DateTime t = curTime.plusDays(1 * this.interval);
                if (untilTime != null && t.getMillis() >= untilTime.getMillis()) {
                    return null;
                }
                return t;
            }
            case "yearly": {
                if(this.isSetByMonthDay()) {
                    for (int i = 0; i < 2; ++i) {
                        for (int m : this.getMonths()) {
                            for (int d : this.getMonthDays()) {
                                // i = 0 tries this year and i = 1 the year interval years later,
                                // each with every listed month and day.
                                DateTime curDate = curTime.plusYears(i * this.interval).withMonthOfYear(m).withDayOfMonth(d);
                                //do compare
                                if (curDate.getMillis() > curTime.getMillis()) {
                                    if (untilTime != null && curDate.getMillis() >= untilTime.getMillis()) {
                                        continue;
                                    }
                                    return curDate;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < 2; ++i) {
                        for (int m : this.getMonths() ) {
                            List<Pair<Integer, String>> rules = getByDayPair();
                            // Anchored on the first of the month, as getDateTimeOfIndexWeek
                            // expects.
                            DateTime curDate = curTime.plusYears(i * this.interval).withMonthOfYear(m).withDayOfMonth(1);
                            for(Pair<Integer, String> rule : rules) {
                                DateTime ringDate = getDateTimeOfIndexWeek(curDate, rule);
                                if(ringDate != null) {
                                    if (untilTime != null && ringDate.getMillis() >= untilTime.getMillis()) {
                                        continue;
                                    }
                                    //do compare
                                    if (ringDate.getMillis() > curTime.getMillis()) {
                                        return ringDate;
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }
            case "monthly": {
                if(this.isSetByMonthDay()) {
                    for (int i = 0; i < 2; ++i) {
                        for (int d : this.getMonthDays()) {
                            DateTime monthStart = curTime.plusMonths(i * this.interval).withDayOfMonth(1);
                            // Skips days the target month lacks. The last day is found as the
                            // first of the month plus one month minus one day, so BYMONTHDAY 31 is
                            // skipped in a 30-day month.
                            if (d > monthStart.plusMonths(1).plusDays(-1).getDayOfMonth()) {
                                continue;
                            }
                            DateTime curDate = curTime.plusMonths(i * this.interval).withDayOfMonth(d);
                            if (curDate.getMillis() > curTime.getMillis()) {
                                if (untilTime != null && curDate.getMillis() >= untilTime.getMillis()) {
                                    continue;
                                }
                                return curDate;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < 2; ++i) {
                        List<Pair<Integer, String>> byDayPair = getByDayPair();
                        DateTime curDate = curTime.plusMonths(i * this.interval).withDayOfMonth(1);
                        for(Pair<Integer, String> rule : byDayPair) {
                            DateTime ringDate = getDateTimeOfIndexWeek(curDate, rule);
                            if(ringDate != null) {
                                if (untilTime != null && ringDate.getMillis() >= untilTime.getMillis()) {
                                    continue;
                                }
                                //do compare
                                if (ringDate.getMillis() > curTime.getMillis()) {
                                    return ringDate;
                                }
                            }
                        }
                    }
                }
                return null;
            }
            case "weekly": {
                for (int i = 0; i < 2; ++i) {
                    for (int j = 0; j < 7; ++ j) {
                        // Walks seven consecutive days from curTime plus i*interval weeks. With i
                        // = 0, the j = 0 day equals curTime and fails the strict comparison, so
                        // curTime itself is never returned.
                        DateTime curDate = curTime.plusWeeks(i * this.interval).plusDays(j);
                        // Compares getDayOfWeek() with the numbers from getWeekNumbers, which
                        // ignores ordinal-prefixed byDay values; those values then give no match.
                        if(this.getWeekNumbers().contains(curDate.getDayOfWeek())) {
                            if (untilTime != null && curDate.getMillis() >= untilTime.getMillis()) {
                                continue;
                            }
                            //do compare
                            if (curDate.getMillis() > curTime.getMillis()) {
                                return curDate;
                            }
                        }
                    }
                }
                return null;
            }
            default:
                break;
        }
        // A frequency outside the four handled ones returns curTime unchanged rather than null.
        return curTime;
    }

    public String getUntilTime() {
        return this.untilTime;
    }

    public List<Integer> getWeekNumbers() {
        return getWeekNumbers(this.getByDay());
    }

    /**
     * Needs freq and interval set. Examples: daily with interval 3 gives "每3天"; monthly with
     * BYMONTHDAY "1,15" gives "每月1日、15日"; yearly with BYMONTH 3 and BYDAY 2su gives "每年3月的第2个周日";
     * weekly "mo,we" gives "每周一周三", because the weekly case passes false to byDayToSpeak.
     */
    public String toSpeak() {
        boolean single = (interval == 1);
        switch (freq) {
            case "daily": {
                if(single){
                    return "每天";
                } else {
                    return "每" + this.interval + "天";
                }
            }
            case "monthly": {
                if (single) {
                    if(isSetByMonthDay()) {
                        return "每月" + byMonthDayToSpeak();
                    }
                    return "每月的" + byDayToSpeak(true);
                }
                if(isSetByMonthDay()) {
                    return "每" + this.interval + "个月的" + byMonthDayToSpeak();
                }
                return "每" + this.interval + "个月的" + byDayToSpeak(true);
            }
            case "yearly": {
                if (single) {
                    if(isSetByMonthDay()) {
                        return "每年" + byMonthToSpeak() + byMonthDayToSpeak();
                    }
                    return "每年" + byMonthToSpeak() + "的" + byDayToSpeak(true);
                }
                if(isSetByMonthDay()) {
                    return "每" + this.interval + "年的" + byMonthToSpeak() + byMonthDayToSpeak();
                }
                return "每" + this.interval + "年的" + byMonthToSpeak() + "的" + byDayToSpeak(true);
            }
            case "weekly": {
                if (single) {
                    return "每" + byDayToSpeak(false);
                }
                return "每" + this.interval + "周的" + byDayToSpeak(false);
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Converts the stored lower-case UNTIL text through TimeUtils in the given zone; returns null
     * when no UNTIL was set.
     */
    public DateTime getUntilTime(String timezone) {
        if(this.isSetUntilTime()) {
            return TimeUtils.getDateTimeFromUntil(untilTime, timezone);
        }
        return null;
    }

    /**
     * Accepts only strings built wholly from two-letter codes and commas, so any ordinal prefix
     * such as "1mo" yields an empty list. The numbers run from mo 1 through sa 6, with su as 0.
     */
    public List<Integer> getWeekNumbers(String dayStr) {
        List<Integer> nums = new ArrayList<>();
        if(dayStr != null && dayStr.matches("(mo|tu|we|th|fr|sa|su|,)+")) {
            for(String h : dayStr.split(",")) {
                nums.add(getWeekNumber(h));
            }
        }
        return nums;
    }

    /**
     * After parsing, fills in slots the rule leaves out, using dt. A yearly rule with no BY part
     * gets dt's month and day, a monthly rule without BYMONTHDAY or BYDAY gets dt's day, and a
     * weekly rule without BYDAY gets dt's weekday code. The keyword checks are case-sensitive on
     * the original text, so only upper-case rules get these defaults, and circleText must be
     * non-null.
     */
    public CircleRule(String circleText, DateTime dt) {
        rawText = circleText;
        fillSlots();

        boolean hasByDay = circleText.contains("BYDAY");
        boolean hasByMonthDay = circleText.contains("BYMONTHDAY");
        // Also true when only BYMONTHDAY is present, because BYMONTH is a substring of it.
        boolean hasByMonth = circleText.contains("BYMONTH");
        if (circleText.contains("YEARLY")) {
            if (!hasByMonth && !hasByMonthDay && !hasByDay) {
                byMonth = String.valueOf(dt.getMonthOfYear());
                byMonthDay = String.valueOf(dt.getDayOfMonth());
            }
        } else {
            if (circleText.contains("MONTHLY")) {
                if (!(hasByMonthDay || hasByDay)) {
                    byMonthDay = String.valueOf(dt.getDayOfMonth());
                }
            } else {
                if (circleText.contains("WEEKLY")) {
                    if (!hasByDay) {
                        String day = TimeUtils.dayOfWeekToEnglish(String.valueOf(dt.getDayOfWeek()), true);
                        if (!day.isEmpty()) {
                            // Stored in lower case, like slots set by fillSlots.
                            byDay = day.toLowerCase().substring(0, 2);
                        }

                    }
                }
            }
        }
    }

    /**
     * True for a YEARLY, MONTHLY or WEEKLY rule with no BY part at all, such as
     * "FREQ=WEEKLY;INTERVAL=2"; a daily rule is never incomplete. The test is case-sensitive, and
     * a null argument throws.
     */
    public static Boolean incomplete(String cur) {
        return (cur.contains("YEARLY") || cur.contains("MONTHLY") || cur.contains("WEEKLY")) && (!cur.contains("BY"));
    }

    public String getByDay() {
        return byDay;
    }

    public String getByMonth() {
        return byMonth;
    }

    public String getByMonthDay() {
        return byMonthDay;
    }

    public Integer getCount() {
        return count;
    }

    public String getFreq() {
        return freq;
    }

    /**
     * Unboxes interval, so it throws when the rule text was empty and interval stayed null.
     */
    public int getInterval() {
        return interval;
    }

    public String getRawText() {
        return rawText;
    }

    /**
     * Any code outside the seven, such as an ordinal-prefixed one, also returns 0, the same as su.
     */
    public int getWeekNumber(String dayStr) {
        switch (dayStr) {
            case "mo":
                return 1;
            case "tu":
                return 2;
            case "we":
                return 3;
            case "th":
                return 4;
            case "fr":
                return 5;
            case "sa":
                return 6;
            case "su":
                return 0;
        }
        return 0;
    }

    public String getWkst() {
        return wkst;
    }

    /**
     * freq must be non-null.
     */
    public boolean isDailyFreq() {
        return freq.equals("daily");
    }

    public Boolean isSetByDay() {
        return byDay != null && !byDay.isEmpty();
    }

    /**
     * Unlike the other isSet checks, this one counts an empty string as set.
     */
    public Boolean isSetByMonth() {
        return !(byMonth == null);
    }

    public Boolean isSetByMonthDay() {
        return byMonthDay != null && !byMonthDay.isEmpty();
    }

    public boolean isSetUntilTime() {
        return untilTime != null && !untilTime.isEmpty();
    }

    /**
     * Setters store values as given, without lower-casing, while the parsing helpers compare
     * against lower-case codes.
     */
    public void setByDay(String str) {
        byDay = str;
    }

    public void setByMonth(String str) {
        byMonth = str;
    }

    public void setByMonthDay(String str) {
        byMonthDay = str;
    }

    public void setCount(Integer i) {
        count = i;
    }

    public void setFreq(String str) {
        freq = str;
    }

    public void setInterval(Integer i) {
        interval = i;
    }

    /**
     * Changing rawText does not re-run fillSlots, so the other slots keep their parsed values.
     */
    public void setRawText(String str) {
        rawText = str;
    }

    public void setUntilTime(String str) {
        untilTime = str;
    }

    public void setWkst(String str) {
        wkst = str;
    }


}
