/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): the analysis behind Api.analyzeJ. */
package com.xiaomi.duckling;

import com.xiaomi.duckling.dimension.numeral.Numeral;
import com.xiaomi.duckling.dimension.numeral.NumeralValue;
import com.xiaomi.duckling.dimension.time.Time;
import com.xiaomi.duckling.dimension.time.TimeData;
import com.xiaomi.duckling.dimension.time.TimeValue;
import com.xiaomi.duckling.dimension.time.Types.DateObject;
import com.xiaomi.duckling.dimension.time.Types.DuckDateTime;
import com.xiaomi.duckling.dimension.time.Types.InstantValue;
import com.xiaomi.duckling.dimension.time.Types.IntervalValue;
import com.xiaomi.duckling.dimension.time.Types.LunarDate;
import com.xiaomi.duckling.dimension.time.Types.SimpleValue;
import com.xiaomi.duckling.dimension.time.Types.SingleTimeValue;
import com.xiaomi.duckling.dimension.time.Types.SolarDate;
import com.xiaomi.duckling.dimension.time.duration.Duration;
import com.xiaomi.duckling.dimension.time.duration.DurationData;
import com.xiaomi.duckling.dimension.time.enums.Grain;
import com.xiaomi.duckling.dimension.time.enums.Lunar;
import com.xiaomi.duckling.dimension.time.enums.Solar;
import com.xiaomi.duckling.types.Node;
import com.xiaomi.duckling.types.Token;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scala.Option;
import scala.Tuple2;

/**
 * A small rule grammar for Chinese dates and times. The text is cut into parts (年, 月, 号, 明天,
 * 下周五, 早上, 八点半, 三天后, 三个小时, 春节, 农历八月十五, ...); adjacent parts form one time,
 * coarse to fine, and 到/至 joins two times into an interval. Everything resolves against the
 * context's reference time.
 */
final class ChineseAnalyzer {
    /**
     * Finds dates, times, durations and numbers in Chinese text and returns them as duckling
     * answers sorted by start, the longer first on ties. The static tables and PATTERNS are built
     * once; cut scans left to right, keeping at each position the longest valid match over
     * PATTERNS in their insertion order, so an earlier kind wins a tie. scanTimes groups touching
     * parts, breaking at each duration and 到/至, and resolve folds a group into one Resolved,
     * filling missing fields from the reference time and, when alwaysInFuture is set, moving some
     * past dates forward. A group, 到/至 and a following group can become one interval.
     */
    private static final String NUM = "[0-9０-９零〇一二两三四五六七八九十百千万]+";
    private static final String DIGITS = "零〇一二两三四五六七八九";
    private static final int[] DIGIT_VALUES = {0, 0, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9};

    private enum Kind {
        OFFSET, DURATION, YEAR, REL_YEAR, MONTH, REL_MONTH, DOM, DAYWORD, WEEK, POD, CLOCK, FESTIVAL, LUNAR, CONNECT, DE
    }

    private static final Map<Kind, Pattern> PATTERNS = new LinkedHashMap<>();
    private static final Map<String, Integer> DAY_WORDS = new HashMap<>();
    private static final Map<String, int[]> POD_HOURS = new LinkedHashMap<>();
    private static final Map<String, Integer> POD_DAY = new HashMap<>();
    private static final Map<String, String> SOLAR_FESTIVALS = new LinkedHashMap<>();
    private static final Map<String, String> LUNAR_FESTIVALS = new LinkedHashMap<>();
    private static final Map<String, String> FESTIVAL_NAMES = new HashMap<>();

    static {
        String[][] dayWords = {{"大前天", "-3"}, {"前天", "-2"}, {"昨天", "-1"}, {"昨日", "-1"}, {"今天", "0"}, {"今日", "0"},
                {"明天", "1"}, {"明日", "1"}, {"后天", "2"}, {"大后天", "3"}};
        for (String[] d : dayWords) {
            DAY_WORDS.put(d[0], Integer.parseInt(d[1]));
        }
        // Part-of-day words with their hours; an end of 24 is midnight at the end of the day.
        Object[][] pods = {{"凌晨", 0, 6}, {"半夜", 0, 6}, {"清晨", 4, 8}, {"早上", 4, 12}, {"早晨", 4, 12}, {"上午", 8, 12},
                {"中午", 12, 14}, {"下午", 12, 18}, {"傍晚", 17, 19}, {"晚上", 18, 24}, {"夜里", 18, 24}, {"夜间", 18, 24},
                {"今早", 4, 12}, {"明早", 4, 12}, {"今晚", 18, 24}, {"明晚", 18, 24}, {"昨晚", 18, 24}};
        for (Object[] p : pods) {
            POD_HOURS.put((String) p[0], new int[]{(Integer) p[1], (Integer) p[2]});
        }
        POD_DAY.put("今早", 0);
        POD_DAY.put("今晚", 0);
        POD_DAY.put("明早", 1);
        POD_DAY.put("明晚", 1);
        POD_DAY.put("昨晚", -1);
        String[][] solar = {{"元旦", "0101"}, {"情人节", "0214"}, {"妇女节", "0308"}, {"植树节", "0312"}, {"愚人节", "0401"},
                {"劳动节", "0501"}, {"五一", "0501"}, {"青年节", "0504"}, {"儿童节", "0601"}, {"六一", "0601"}, {"建军节", "0801"},
                {"教师节", "0910"}, {"国庆节", "1001"}, {"国庆", "1001"}, {"平安夜", "1224"}, {"圣诞节", "1225"}};
        for (String[] f : solar) {
            SOLAR_FESTIVALS.put(f[0], f[1]);
        }
        String[][] lunar = {{"春节", "0101"}, {"大年初一", "0101"}, {"元宵节", "0115"}, {"元宵", "0115"}, {"龙抬头", "0202"},
                {"端午节", "0505"}, {"端午", "0505"}, {"七夕节", "0707"}, {"七夕", "0707"}, {"中元节", "0715"}, {"中秋节", "0815"},
                {"中秋", "0815"}, {"重阳节", "0909"}, {"腊八节", "1208"}, {"腊八", "1208"}, {"小年", "1223"}, {"除夕", "0000"}};
        for (String[] f : lunar) {
            LUNAR_FESTIVALS.put(f[0], f[1]);
        }
        String[][] names = {{"五一", "劳动节"}, {"六一", "儿童节"}, {"国庆", "国庆节"}, {"大年初一", "春节"}, {"元宵", "元宵节"},
                {"端午", "端午节"}, {"七夕", "七夕节"}, {"中秋", "中秋节"}, {"腊八", "腊八节"}};
        for (String[] n : names) {
            FESTIVAL_NAMES.put(n[0], n[1]);
        }
        String unit = "(秒钟|秒|分钟|分|刻钟|小时|钟头|天|周|星期|礼拜|个月|年)";
        PATTERNS.put(Kind.OFFSET, Pattern.compile("(" + NUM + "|半)个?(半)?" + unit + "(半)?(以后|之后|过后|后|以前|之前|前)"));
        PATTERNS.put(Kind.YEAR, Pattern.compile("(" + NUM + ")年"));
        PATTERNS.put(Kind.DURATION, Pattern.compile("(" + NUM + "|半)个?(半)?" + unit + "(半)?"));
        PATTERNS.put(Kind.REL_YEAR, Pattern.compile("大前年|前年|去年|今年|明年|后年|大后年"));
        PATTERNS.put(Kind.LUNAR, Pattern.compile("(农历|阴历)?(闰)?(正|冬|腊|" + NUM + ")月(初|廿|卅)?(" + NUM + ")?"));
        PATTERNS.put(Kind.MONTH, Pattern.compile("(" + NUM + ")月份?"));
        PATTERNS.put(Kind.REL_MONTH, Pattern.compile("(这个|本|上个|上|下个|下)月"));
        PATTERNS.put(Kind.DOM, Pattern.compile("(" + NUM + ")(号|日)"));
        PATTERNS.put(Kind.DAYWORD, Pattern.compile(String.join("|", DAY_WORDS.keySet())));
        PATTERNS.put(Kind.WEEK, Pattern.compile("(下下|上上|下|上|这|本)?个?(周|星期|礼拜)([1-7一二三四五六日天末])?"));
        PATTERNS.put(Kind.POD, Pattern.compile(String.join("|", POD_HOURS.keySet())));
        PATTERNS.put(Kind.CLOCK, Pattern.compile("(" + NUM + ")(点|时)(钟|整)?(半|一刻|三刻|(" + NUM + ")分?)?|([0-9]{1,2})[:：]([0-9]{2})"));
        List<String> festivals = new ArrayList<>(SOLAR_FESTIVALS.keySet());
        festivals.addAll(LUNAR_FESTIVALS.keySet());
        festivals.add("母亲节");
        festivals.add("父亲节");
        festivals.sort((a, b) -> b.length() - a.length());
        PATTERNS.put(Kind.FESTIVAL, Pattern.compile(String.join("|", festivals)));
        PATTERNS.put(Kind.CONNECT, Pattern.compile("到|至"));
        PATTERNS.put(Kind.DE, Pattern.compile("的"));
    }

    private static final class Part {
        final Kind kind;
        final Matcher m;
        final int start;
        final int end;

        Part(Kind kind, Matcher m) {
            this.kind = kind;
            this.m = m;
            this.start = m.start();
            this.end = m.end();
        }
    }

    /** One time resolved from a run of parts. */
    private static final class Resolved {
        SingleTimeValue value;
        LocalDateTime start;
        LocalDate base;
        String pod;
        boolean hasDate;
        boolean offset;
        boolean lunar;
        String holiday;
        String template;
    }

    private final String sentence;
    private final Types.Options options;
    private final LocalDateTime now;
    private final ZoneId zone;
    private final boolean future;

    ChineseAnalyzer(String sentence, Types.Context context, Types.Options options) {
        this.sentence = sentence;
        this.options = options;
        this.now = context.referenceTime().toLocalDateTime();
        this.zone = context.referenceTime().getZone();
        this.future = options.timeOptions().alwaysInFuture();
    }

    List<Types.Answer> analyze() {
        List<Types.Answer> answers = new ArrayList<>();
        boolean wantTime = options.targets().contains("time") || options.targets().contains("date");
        boolean wantDuration = options.targets().contains("duration");
        if (wantTime || wantDuration) {
            scanTimes(answers, wantTime, wantDuration);
        }
        if (options.targets().contains("numeral")) {
            scanNumerals(answers);
        }
        answers.sort((a, b) -> {
            Types.Range ra = a.token().range();
            Types.Range rb = b.token().range();
            return ra.start() != rb.start() ? ra.start() - rb.start() : rb.end() - ra.end();
        });
        return answers;
    }

    // ---------------------------------------------------------------- numbers

    static int digit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= '０' && c <= '９') {
            return c - '０';
        }
        int i = DIGITS.indexOf(c);
        return i >= 0 ? DIGIT_VALUES[i] : -1;
    }

    private static int unit(char c) {
        return c == '十' ? 10 : c == '百' ? 100 : c == '千' ? 1000 : c == '万' ? 10000 : 0;
    }

    /**
     * Reads a run of digits and numeral units: 2025, 二零二五 and 十二, 一百二十三, 三千五 (3500).
     */
    static long number(String s) {
        boolean hasUnit = false;
        for (char c : s.toCharArray()) {
            hasUnit |= unit(c) > 0;
        }
        long value = 0;
        if (!hasUnit) {
            for (char c : s.toCharArray()) {
                value = value * 10 + digit(c);
            }
            return value;
        }
        long total = 0;
        long section = 0;
        long d = -1;
        int lastUnit = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int u = unit(c);
            if (u == 0) {
                d = d < 0 ? digit(c) : d * 10 + digit(c);
            } else if (u == 10000) {
                total += (section + Math.max(d, 0)) * u;
                section = 0;
                d = -1;
                lastUnit = u;
            } else {
                section += (d < 0 ? 1 : d) * u;
                d = -1;
                lastUnit = u;
            }
        }
        if (d >= 0) {
            boolean abbreviated = lastUnit >= 100 && d < 10 && unit(s.charAt(s.length() - 2)) == lastUnit;
            section += abbreviated ? d * lastUnit / 10 : d;
        }
        return total + section;
    }

    private void scanNumerals(List<Types.Answer> answers) {
        Matcher m = Pattern.compile(NUM + "(?:[.点][0-9零〇一二三四五六七八九]+)?").matcher(sentence);
        while (m.find()) {
            String raw = m.group();
            if (raw.length() == 1 && unit(raw.charAt(0)) >= 100) {
                continue;
            }
            double value;
            int precision = 0;
            int dot = Math.max(raw.indexOf('.'), raw.indexOf('点'));
            if (dot > 0) {
                String frac = raw.substring(dot + 1);
                StringBuilder digits = new StringBuilder();
                for (char c : frac.toCharArray()) {
                    digits.append(digit(c));
                }
                precision = digits.length();
                value = Double.parseDouble(number(raw.substring(0, dot)) + "." + digits);
            } else {
                value = number(raw);
            }
            Types.Range range = new Types.Range(m.start(), m.end());
            Node node = new Node(range, new Token(Numeral.DIMENSION, null), Option.apply("<numeral>"));
            answers.add(new Types.Answer(sentence, new Types.ResolvedToken(range,
                    node, new NumeralValue(value, precision, Option.empty()), false), 1.0));
        }
    }

    // ---------------------------------------------------------------- parts

    private List<Part> cut() {
        List<Part> parts = new ArrayList<>();
        int pos = 0;
        while (pos < sentence.length()) {
            Part best = null;
            for (Map.Entry<Kind, Pattern> e : PATTERNS.entrySet()) {
                Matcher m = e.getValue().matcher(sentence);
                m.region(pos, sentence.length());
                if (m.lookingAt() && m.end() > pos && (best == null || m.end() > best.end) && valid(e.getKey(), m)) {
                    best = new Part(e.getKey(), m);
                }
            }
            if (best == null) {
                pos++;
            } else {
                parts.add(best);
                pos = best.end;
            }
        }
        return parts;
    }

    private boolean valid(Kind kind, Matcher m) {
        switch (kind) {
            case YEAR: {
                String y = m.group(1);
                long v = number(y);
                return (y.length() >= 4 || y.length() == 2 && !y.contains("十")) && v >= 0 && v <= 3000;
            }
            case MONTH: {
                long v = number(m.group(1));
                return v >= 1 && v <= 12;
            }
            case DOM: {
                long v = number(m.group(1));
                return v >= 1 && v <= 31;
            }
            case CLOCK: {
                String h = m.group(1) != null ? m.group(1) : m.group(6);
                return number(h) <= 24;
            }
            case LUNAR: {
                // Needs a mark of the lunar calendar; 八月十五 alone is a solar date.
                boolean marked = m.group(1) != null || m.group(2) != null || m.group(4) != null
                        || "正冬腊".contains(m.group(3));
                return marked && (m.group(4) != null || m.group(5) != null);
            }
            default:
                return true;
        }
    }

    private void scanTimes(List<Types.Answer> answers, boolean wantTime, boolean wantDuration) {
        List<Part> parts = cut();
        List<List<Part>> groups = new ArrayList<>();
        List<Part> current = new ArrayList<>();
        for (Part p : parts) {
            boolean adjacent = !current.isEmpty() && current.get(current.size() - 1).end == p.start;
            if (!adjacent || p.kind == Kind.DURATION || p.kind == Kind.CONNECT
                    || current.get(current.size() - 1).kind == Kind.DURATION
                    || current.get(current.size() - 1).kind == Kind.CONNECT) {
                if (!current.isEmpty()) {
                    groups.add(current);
                }
                current = new ArrayList<>();
            }
            current.add(p);
        }
        if (!current.isEmpty()) {
            groups.add(current);
        }
        for (int i = 0; i < groups.size(); i++) {
            List<Part> g = trim(groups.get(i));
            if (g.isEmpty()) {
                continue;
            }
            if (g.get(0).kind == Kind.DURATION) {
                if (wantDuration) {
                    addDuration(answers, g.get(0));
                }
                continue;
            }
            if (!wantTime) {
                continue;
            }
            Resolved left = resolve(g, null);
            int start = g.get(0).start;
            int end = g.get(g.size() - 1).end;
            // X 到 Y: one interval from X to Y.
            if (i + 2 < groups.size() && groups.get(i + 1).get(0).kind == Kind.CONNECT
                    && groups.get(i + 1).get(0).start == end && groups.get(i + 2).get(0).start == groups.get(i + 1).get(0).end
                    && groups.get(i + 2).get(0).kind != Kind.DURATION && !trim(groups.get(i + 2)).isEmpty()) {
                List<Part> rg = trim(groups.get(i + 2));
                Resolved right = resolve(rg, left);
                if (left != null && right != null) {
                    Resolved range = new Resolved();
                    range.value = new IntervalValue(startOf(left.value), endOf(right.value));
                    range.lunar = left.lunar;
                    range.template = left.template;
                    addTime(answers, start, rg.get(rg.size() - 1).end, range, "<time> to <time>");
                    i += 2;
                    continue;
                }
            }
            if (left != null) {
                addTime(answers, start, end, left, left.offset ? "<cycle> after|before <duration>" : "<time>");
            }
        }
    }

    /** Drops connectors and 的 at the edges of a group. */
    private static List<Part> trim(List<Part> g) {
        int from = 0;
        int to = g.size();
        while (from < to && (g.get(from).kind == Kind.DE || g.get(from).kind == Kind.CONNECT)) {
            from++;
        }
        while (to > from && (g.get(to - 1).kind == Kind.DE || g.get(to - 1).kind == Kind.CONNECT)) {
            to--;
        }
        return g.subList(from, to);
    }

    private static InstantValue startOf(SingleTimeValue v) {
        return v instanceof SimpleValue ? ((SimpleValue) v).instant() : ((IntervalValue) v).start();
    }

    /** The end of a time: an instant itself, or the end of the day, week, month or year it names. */
    private InstantValue endOf(SingleTimeValue v) {
        if (v instanceof IntervalValue) {
            return ((IntervalValue) v).end();
        }
        InstantValue i = ((SimpleValue) v).instant();
        LocalDateTime t = i.datetime().toZonedDateTime().toLocalDateTime();
        switch (i.grain()) {
            case Day:
                t = t.plusDays(1);
                break;
            case Week:
                t = t.plusWeeks(1);
                break;
            case Month:
                t = t.plusMonths(1);
                break;
            case Year:
                t = t.plusYears(1);
                break;
            default:
                return i;
        }
        return new InstantValue(new DuckDateTime(t, zone, i.datetime().date()), i.grain());
    }

    // ---------------------------------------------------------------- durations

    /** Length in units of the grain, moving to a finer grain for halves: 一个半小时 is 90 minutes. */
    private static Object[] amount(Matcher m, int numGroup, int halfBefore, int unitGroup, int halfAfter) {
        String n = m.group(numGroup);
        double value = n.equals("半") ? 0.5 : number(n);
        if (m.group(halfBefore) != null || m.group(halfAfter) != null) {
            value += 0.5;
        }
        String u = m.group(unitGroup);
        Grain grain;
        switch (u) {
            case "秒":
            case "秒钟":
                grain = Grain.Second;
                break;
            case "分":
            case "分钟":
                grain = Grain.Minute;
                break;
            case "刻钟":
                grain = Grain.Minute;
                value *= 15;
                break;
            case "小时":
            case "钟头":
                grain = Grain.Hour;
                break;
            case "天":
                grain = Grain.Day;
                break;
            case "周":
            case "星期":
            case "礼拜":
                grain = Grain.Week;
                break;
            case "个月":
                grain = Grain.Month;
                break;
            default:
                grain = Grain.Year;
        }
        while (value != Math.floor(value)) {
            switch (grain) {
                case Year:
                    grain = Grain.Month;
                    value *= 12;
                    break;
                case Month:
                    grain = Grain.Day;
                    value *= 30;
                    break;
                case Week:
                    grain = Grain.Day;
                    value *= 7;
                    break;
                case Day:
                    grain = Grain.Hour;
                    value *= 24;
                    break;
                case Hour:
                    grain = Grain.Minute;
                    value *= 60;
                    break;
                default:
                    grain = Grain.Second;
                    value = Math.round(value * 60);
            }
        }
        return new Object[]{(int) value, grain};
    }

    private void addDuration(List<Types.Answer> answers, Part p) {
        Object[] a = amount(p.m, 1, 2, 3, 4);
        Types.Range range = new Types.Range(p.start, p.end);
        Node node = new Node(range, new Token(Duration.DIMENSION, null), Option.apply("<integer> <unit-of-duration>"));
        answers.add(new Types.Answer(sentence, new Types.ResolvedToken(range, node,
                new DurationData((Integer) a[0], (Grain) a[1], Option.empty()), false), 1.0));
    }

    private static LocalDateTime plus(LocalDateTime t, int value, Grain grain) {
        switch (grain) {
            case Second:
                return t.plusSeconds(value);
            case Minute:
                return t.plusMinutes(value);
            case Hour:
                return t.plusHours(value);
            case Day:
                return t.plusDays(value);
            case Week:
                return t.plusWeeks(value);
            case Month:
                return t.plusMonths(value);
            default:
                return t.plusYears(value);
        }
    }

    // ---------------------------------------------------------------- times

    private Resolved resolve(List<Part> parts, Resolved inherit) {
        LocalDate today = now.toLocalDate();
        Integer year = null;
        Integer month = null;
        Integer day = null;
        LocalDate date = null;
        Integer hour = null;
        Integer minute = null;
        String pod = null;
        Grain grain = null;
        LocalDateTime instant = null;
        String festival = null;
        int[] lunarDate = null;
        boolean weekdayWithoutPrefix = false;
        Resolved r = new Resolved();
        for (Part p : parts) {
            Matcher m = p.m;
            switch (p.kind) {
                case YEAR:
                    year = (int) number(m.group(1));
                    if (year < 100) {
                        year += year < 50 ? 2000 : 1900;
                    }
                    grain = Grain.Year;
                    break;
                case REL_YEAR: {
                    int k = "大前年".equals(m.group()) ? -3 : "前年".equals(m.group()) ? -2 : "去年".equals(m.group()) ? -1
                            : "今年".equals(m.group()) ? 0 : "明年".equals(m.group()) ? 1 : "后年".equals(m.group()) ? 2 : 3;
                    year = today.getYear() + k;
                    grain = Grain.Year;
                    break;
                }
                case MONTH:
                    month = (int) number(m.group(1));
                    grain = Grain.Month;
                    break;
                case REL_MONTH: {
                    String w = m.group(1);
                    LocalDate d = today.withDayOfMonth(1).plusMonths(w.startsWith("上") ? -1 : w.startsWith("下") ? 1 : 0);
                    year = d.getYear();
                    month = d.getMonthValue();
                    grain = Grain.Month;
                    break;
                }
                case DOM:
                    day = (int) number(m.group(1));
                    grain = Grain.Day;
                    break;
                case DAYWORD:
                    date = today.plusDays(DAY_WORDS.get(m.group()));
                    grain = Grain.Day;
                    break;
                case WEEK: {
                    String prefix = m.group(1) == null ? "" : m.group(1);
                    int k = prefix.equals("下下") ? 2 : prefix.equals("上上") ? -2 : prefix.equals("下") ? 1 : prefix.equals("上") ? -1 : 0;
                    LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(k);
                    String wd = m.group(3);
                    if (wd == null) {
                        date = monday;
                        grain = Grain.Week;
                    } else {
                        int n = wd.equals("日") || wd.equals("天") ? 7 : wd.equals("末") ? 6 : (int) number(wd);
                        if (n < 1 || n > 7) {
                            return null;
                        }
                        date = monday.plusDays(n - 1);
                        weekdayWithoutPrefix = prefix.isEmpty();
                        grain = Grain.Day;
                    }
                    break;
                }
                case POD:
                    pod = m.group();
                    if (POD_DAY.containsKey(pod)) {
                        date = today.plusDays(POD_DAY.get(pod));
                    }
                    break;
                case CLOCK:
                    if (m.group(1) != null) {
                        hour = (int) number(m.group(1));
                        String mm = m.group(4);
                        minute = mm == null ? null : mm.equals("半") ? 30 : mm.equals("一刻") ? 15 : mm.equals("三刻") ? 45
                                : (int) number(m.group(5));
                    } else {
                        hour = Integer.parseInt(m.group(6));
                        minute = Integer.parseInt(m.group(7));
                    }
                    if (minute != null && minute > 59) {
                        return null;
                    }
                    break;
                case OFFSET: {
                    Object[] a = amount(m, 1, 2, 3, 4);
                    int value = (Integer) a[0] * (m.group(5).contains("前") ? -1 : 1);
                    Grain g = (Grain) a[1];
                    instant = plus(now, value, g);
                    r.offset = true;
                    if (g.compareTo(Grain.Day) >= 0) {
                        date = instant.toLocalDate();
                        instant = null;
                        grain = Grain.Day;
                    } else {
                        grain = Grain.Second;
                    }
                    break;
                }
                case FESTIVAL:
                    festival = m.group();
                    grain = Grain.Day;
                    break;
                case LUNAR: {
                    String ms = m.group(3);
                    int lm = ms.equals("正") ? 1 : ms.equals("冬") ? 11 : ms.equals("腊") ? 12 : (int) number(ms);
                    int ld = m.group(5) == null ? 0 : (int) number(m.group(5));
                    if ("廿".equals(m.group(4))) {
                        ld += 20;
                    } else if ("卅".equals(m.group(4))) {
                        ld += 30;
                    }
                    lunarDate = new int[]{lm, ld, m.group(2) != null ? 1 : 0};
                    grain = Grain.Day;
                    break;
                }
                default:
                    break;
            }
        }

        LocalDate base;
        boolean hasDate = date != null || year != null || month != null || day != null || festival != null || lunarDate != null;
        if (festival != null || lunarDate != null) {
            int y = year != null ? year : today.getYear();
            base = festival != null ? festivalDate(festival, y) : lunarToSolar(y, lunarDate);
            if (base != null && year == null && future && base.isBefore(today)) {
                base = festival != null ? festivalDate(festival, y + 1) : lunarToSolar(y + 1, lunarDate);
            }
            if (base == null) {
                return null;
            }
            r.lunar = lunarDate != null || LUNAR_FESTIVALS.containsKey(festival);
            if (festival != null) {
                r.holiday = FESTIVAL_NAMES.getOrDefault(festival, festival);
            }
        } else if (date != null) {
            base = date;
            if (weekdayWithoutPrefix && future && base.isBefore(today)) {
                base = base.plusWeeks(1);
            }
        } else if (inherit != null && inherit.hasDate && year == null && month == null && day != null) {
            // 三月五号到八号: the day in the month of the left end.
            LocalDate first = inherit.base.withDayOfMonth(1);
            base = first.withDayOfMonth(Math.min(day, first.lengthOfMonth()));
        } else if (year != null || month != null || day != null) {
            int y = year != null ? year : today.getYear();
            int mo = month != null ? month : year != null && day == null ? 1 : today.getMonthValue();
            LocalDate first = LocalDate.of(y, mo, 1);
            base = first.withDayOfMonth(Math.min(day != null ? day : 1, first.lengthOfMonth()));
            if (year == null && future) {
                if (month != null && (day != null ? base.isBefore(today) : mo < today.getMonthValue())) {
                    base = base.plusYears(1);
                } else if (month == null && day != null && base.isBefore(today)) {
                    base = base.plusMonths(1);
                }
            }
        } else if (inherit != null) {
            base = inherit.start.toLocalDate();
        } else {
            base = today;
        }
        if (pod == null && inherit != null && hour != null) {
            pod = inherit.pod;
        }
        r.base = base;
        r.pod = pod;
        r.hasDate = hasDate || inherit != null && inherit.hasDate;
        DateObject dateObject = r.lunar ? LunarDate.INSTANCE : SolarDate.INSTANCE;

        if (instant != null && hour == null) {
            r.value = new SimpleValue(new InstantValue(new DuckDateTime(instant.withNano(0), zone, dateObject), Grain.Second));
        } else if (hour != null) {
            int h = hour;
            if (pod != null) {
                int[] hours = POD_HOURS.get(pod);
                if (hours[0] >= 12 && h < 12) {
                    h += 12;
                } else if (hours[0] >= 17 && h == 12) {
                    h = 24;
                } else if (pod.equals("中午") && h <= 2) {
                    h += 12;
                }
            }
            LocalDateTime t = base.atStartOfDay().plusHours(h).plusMinutes(minute == null ? 0 : minute);
            if (inherit != null && !hasDate && t.isBefore(inherit.start)) {
                // The right end of 七点到九点 comes after the left one.
                t = h < 12 && !t.plusHours(12).isBefore(inherit.start) ? t.plusHours(12) : t.plusDays(1);
            } else if (!r.hasDate && pod == null && future && t.isBefore(now) && inherit == null) {
                // A bare clock time is the next one: 8点 at 10:00 is 20:00, at 21:00 tomorrow 8:00.
                t = h < 12 && t.plusHours(12).isAfter(now) ? t.plusHours(12) : t.plusDays(1);
            }
            r.value = new SimpleValue(new InstantValue(new DuckDateTime(t, zone, dateObject), minute == null ? Grain.Hour : Grain.Minute));
        } else if (pod != null) {
            int[] hours = POD_HOURS.get(pod);
            LocalDateTime s = base.atStartOfDay().plusHours(hours[0]);
            LocalDateTime e = base.atStartOfDay().plusHours(hours[1]);
            r.value = new IntervalValue(new InstantValue(new DuckDateTime(s, zone, dateObject), Grain.Hour),
                    new InstantValue(new DuckDateTime(e, zone, dateObject), Grain.Hour));
        } else if (grain != null) {
            LocalDate d = grain == Grain.Month ? base.withDayOfMonth(1) : grain == Grain.Year ? base.withDayOfYear(1) : base;
            r.value = new SimpleValue(new InstantValue(new DuckDateTime(d.atStartOfDay(), zone, dateObject), grain));
        } else {
            return null;
        }
        r.start = startOf(r.value).datetime().toZonedDateTime().toLocalDateTime();
        r.template = template(r, year, month, day, hour, minute, festival != null || lunarDate != null);
        return r;
    }

    /** "yyyy-MM-ddTHH:mm" with x for each field the text left out. */
    private static String template(Resolved r, Integer year, Integer month, Integer day, Integer hour, Integer minute,
            boolean wholeDate) {
        LocalDateTime t = startOf(r.value).datetime().toZonedDateTime().toLocalDateTime();
        String y = year != null || wholeDate ? String.format("%04d", t.getYear()) : "x";
        String mo = month != null || wholeDate ? String.format("%02d", t.getMonthValue()) : "x";
        String d = day != null || wholeDate ? String.format("%02d", t.getDayOfMonth()) : "x";
        String h = hour != null ? String.format("%02d", t.getHour()) : "x";
        String mi = hour != null && minute != null ? String.format("%02d", t.getMinute()) : "x";
        return y + "-" + mo + "-" + d + "T" + h + ":" + mi;
    }

    private void addTime(List<Types.Answer> answers, int start, int end, Resolved r, String rule) {
        Types.Range range = new Types.Range(start, end);
        TimeData data = new TimeData(Option.apply(r.lunar ? Lunar.INSTANCE : Solar.INSTANCE));
        Node node = new Node(range, new Token(Time.DIMENSION, data), Option.apply(rule));
        TimeValue value = new TimeValue(r.value, Option.apply(r.holiday), Option.empty(),
                Option.apply(new Tuple2<>(r.template, (Object) r.offset)));
        answers.add(new Types.Answer(sentence, new Types.ResolvedToken(range, node, value, false), 1.0));
    }

    // ---------------------------------------------------------------- calendars

    /** Month, day and leap flag of a lunar date in the lunar year that begins in year y. */
    private static LocalDate lunarToSolar(int y, int[] lunar) {
        if (lunar[0] < 1 || lunar[0] > 12 || lunar[1] < 1 || lunar[1] > 30) {
            return null;
        }
        try {
            com.nlf.calendar.Solar s = com.nlf.calendar.Lunar.fromYmd(y, lunar[2] == 1 ? -lunar[0] : lunar[0], lunar[1]).getSolar();
            return LocalDate.of(s.getYear(), s.getMonth(), s.getDay());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static LocalDate festivalDate(String name, int year) {
        if (SOLAR_FESTIVALS.containsKey(name)) {
            String md = SOLAR_FESTIVALS.get(name);
            return LocalDate.of(year, Integer.parseInt(md.substring(0, 2)), Integer.parseInt(md.substring(2)));
        }
        if (name.equals("母亲节") || name.equals("父亲节")) {
            int month = name.equals("母亲节") ? 5 : 6;
            int nth = name.equals("母亲节") ? 2 : 3;
            return LocalDate.of(year, month, 1).with(TemporalAdjusters.dayOfWeekInMonth(nth, DayOfWeek.SUNDAY));
        }
        String md = LUNAR_FESTIVALS.get(name);
        if (md.equals("0000")) {
            // 除夕: the day before the next lunar new year.
            LocalDate next = lunarToSolar(year + 1, new int[]{1, 1, 0});
            return next == null ? null : next.minusDays(1);
        }
        return lunarToSolar(year, new int[]{Integer.parseInt(md.substring(0, 2)), Integer.parseInt(md.substring(2)), 0});
    }
}
