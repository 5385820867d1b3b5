/*
 * Loads two classpath tables in a static initializer and answers date queries from them.
 * festivals.conf gives each festival entry a date string per calendar type, and solar_terms.conf
 * gives each solar term name a concrete date per year. The lookup methods turn a stored string
 * into a DateTime for a requested year: solar dates directly, lunar dates through
 * LunarUtil.lunar2Solar, and western dates by counting weeks from the first of the month.
 * getFestivals runs these lookups for every year in a range, adds each term's first alias, keeps
 * hits inside whole-day bounds and sorts them by time. All state lives in static maps filled when
 * the class loads.
 */
package com.xiaomi.ai.nlp.factoid.utils;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FestivalCalculator computes festival and solar term dates, reading festivals.conf
 * and solar_terms.conf. Festival dates are stored per calendar type:
 *     1. solar: MMdd
 *     2. lunar: MMdd (lunar calendar)
 *     3. western: MM + weekNum + weekday
 *     4. solar_term: looked up in the solar term table
 */
public class FestivalCalculator {

    private static final Logger logger = LoggerFactory.getLogger(FestivalCalculator.class);
    // normalized festival -> (calendar type -> date)
    private static Map<String, Map<String, String>> festivalDateTable;
    // festival name -> normalized festivals
    private static Map<String, Set<String>> fesNormMap;
    private static final String SOLAR_FES_TYPE = "solar"; // 阳历公历
    private static final String LUNAR_FES_TYPE = "lunar"; // 农历阴历
    private static final String WESTERN_FES_TYPE = "western"; // 西方节日
    private static final String SOLAR_TERM_TYPE = "solar_term"; // 节气
    /**
     * Every alias of a term maps a year string such as "2020" to that year's date.
     */
    private static Map<String, Map<String, DateTime>> solarTermTable; // 节气
    private static Set<String> solarTermNames; // first name of each solar term line

    static {
        // loadFestival runs first, so an IOException from it skips loadSolarTerm and leaves the
        // solar term maps unset.
        try {
            loadFestival();
            loadSolarTerm();
        } catch (IOException e) {
            System.out.println("Failed to initialize FestivalCalculator");
        }
    }

    /**
     * Returns 1 when s1 is shorter, so sorting with it puts longer strings first; for example, a
     * three-character name sorts before a two-character one.
     */
    private static int compareLength(String s1, String s2) {
        if (s1.length() == s2.length()) {
            return 0;
        }
        return (s1.length() < s2.length()) ? 1 : -1;
    }

    /**
     * Get all unique festivals in FestivalCalculator
     */
    public static List<String> getAllFestivals() {
        // Collects the aliases from fesNormMap, not the fourth-column keys of festivalDateTable.
        List<String> lst = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> entry : fesNormMap.entrySet()) {
            lst.add(entry.getKey());
        }
        // Longest first; names of equal length keep the HashMap iteration order because
        // Collections.sort is stable.
        Collections.sort(lst, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return compareLength(s1, s2);
            }
        });
        return lst;
    }

    public static List<String> getAllSolarTerms() {
        List<String> lst = new ArrayList<>();
        // Includes every alias of every term, not only the first name on each line.
        lst.addAll(solarTermTable.keySet());
        Collections.sort(lst, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return compareLength(s1, s2);
            }
        });
        return lst;
    }

    /**
     * Groups one festival record's fields as raw strings; as a non-static inner class, each
     * instance needs an enclosing FestivalCalculator.
     */
    public class FestivalItem {
        String normal;
        String date;
        String calendar;
        String pattern;

        @Override
        public String toString() {
            return "FestivalItem{" + "nomal='" + normal + '\'' + ", date='" + date + '\'' + ", calenda='" + calendar + '\''
                    + ", pattern='" + pattern + '\'' + '}';
        }
    }

    /**
     * Groups one solar term record's fields as raw strings, with year, month and day kept
     * separately; it also needs an enclosing instance.
     */
    public class SolarTermItem {
        String normal;
        String year;
        String month;
        String day;
        String pattern;

        @Override
        public String toString() {
            return "FestivalItem{" + "nomal='" + normal + '\'' + ", year='" + year + '\'' + ", month='" + month + '\'' + ", day='"
                    + day + '\'' + ", pattern='" + pattern + '\'' + '}';
        }
    }

    /**
     * Get all festival types, e.g., 阳历, 阴历
     */
    public static Set<String> getFesTypes(String normal) {
        // Returns a new empty set for an unknown name, so callers never receive null.
        Set<String> fesTypes = new HashSet<String>();
        if (!fesNormMap.containsKey(normal)) {
            return fesTypes;
        }
        // Takes the union over all entries the alias points to; for example, one entry with a
        // solar date and one with a lunar date give {solar, lunar}.
        for (String des : fesNormMap.get(normal)) {
            fesTypes.addAll(festivalDateTable.get(des).keySet());
        }
        return fesTypes;
    }

    public static DateTime getFestivalByType(String name, String type, int year) {
        // Any type other than the three festival types, including "solar_term" and unknown
        // strings, ends in the solar term lookup.
        if (type.equals(SOLAR_FES_TYPE)) {
            return getSolarFestival(name, year);
        } else if (type.equals(LUNAR_FES_TYPE)) {
            return getLunarFestival(name, year);
        } else if (type.equals(WESTERN_FES_TYPE)) {
            return getWestFesival(name, year);
        } else {
            return getSolarTerm(name, year);
        }
    }

    /**
     * Get all festivals and solar terms between two dates, sorted by date
     */
    public static List<Pair<DateTime, String>> getFestivals(DateTime fromTime, DateTime toTime) {
        // Reversed bounds are swapped by recursing once, so the result does not depend on argument
        // order.
        if (fromTime.getMillis() > toTime.getMillis()) {
            return getFestivals(toTime, fromTime);
        }
        // Widening to whole days means a festival dated at midnight is still caught when fromTime
        // is later on that same day.
        DateTime startTime = fromTime.withTimeAtStartOfDay();
        DateTime endTime = toTime.withTimeAtEndOfDay();
        int startYear = startTime.getYear();
        int endYear = endTime.getYear();
        List<Pair<DateTime, String>> fesList = new ArrayList<Pair<DateTime, String>>();

        DateTime fesTime;
        // Every calendar year the range touches is scanned; for example, 2019-12-30 to 2020-01-02
        // checks both 2019 and 2020, and the bounds test discards dates outside the range.
        for (int i = startYear; i <= endYear; ++i) {
            for (String key : festivalDateTable.keySet()) {
                for (String type : festivalDateTable.get(key).keySet()) {
                    // A festival whose calendar type is solar_term is looked up in the solar term
                    // table by its fourth-column key.
                    if (type.equals(SOLAR_TERM_TYPE)) {
                        fesTime = getSolarTerm(key, i);
                    } else {
                        fesTime = getFestivalByType(key, type, i);
                    }
                    // The bounds are compared in whole seconds and are inclusive at both ends; a
                    // null date, from a missing type or year, is skipped.
                    if (fesTime != null && (fesTime.getMillis() / 1000) >= (startTime.getMillis() / 1000)
                            && (fesTime.getMillis() / 1000) <= (endTime.getMillis() / 1000)) {
                        fesList.add(new Pair<DateTime, String>(fesTime, key));
                    }
                }
            }
            // Solar terms within the range
            for (String idx : solarTermNames) {
                String key = idx.split("\\|")[0];
                fesTime = getSolarTerm(key, i);
                if (fesTime != null && (fesTime.getMillis() / 1000) >= (startTime.getMillis() / 1000)
                        && (fesTime.getMillis() / 1000) <= (endTime.getMillis() / 1000)) {
                    fesList.add(new Pair<DateTime, String>(fesTime, key));
                }
            }
        }
        // Ascending by time; equal timestamps keep the order in which they were added.
        Collections.sort(fesList, new Comparator<Pair<DateTime, String>>() {
            @Override
            public int compare(Pair<DateTime, String> o1, Pair<DateTime, String> o2) {
                long t1 = o1.getKey().getMillis();
                long t2 = o2.getKey().getMillis();
                if (t1 == t2) {
                    return 0;
                }
                return (t1 < t2) ? -1 : 1;
            }
        });
        return fesList;
    }

    /**
     * Get lunar festival date time within year
     */
    public static DateTime getLunarFestival(String name, int year) {
        // Returns null unless the entry exists and has a lunar date.
        if (festivalDateTable.containsKey(name) && festivalDateTable.get(name).containsKey(LUNAR_FES_TYPE)) {
            String date = festivalDateTable.get(name).get(LUNAR_FES_TYPE);
            // The date is MMdd in the lunar calendar; for example, "0815" gives month 8, day 15,
            // always treated as a non-leap month.
            int month = Integer.valueOf(date.substring(0, 2));
            int day = Integer.valueOf(date.substring(2, 4));
            Solar solar = LunarUtil.lunar2Solar(year, month, day, false);
            if (solar == null) {
                return null;
            }
            // If the date falls into the next solar year, use the previous lunar year
            int solarYear = solar.getYear();
            // Late lunar months of lunar year Y can convert to January of Y+1; the lunar year Y-1
            // is then used instead, so the result lands in the requested solar year Y.
            if (solarYear > year) {
                solar = LunarUtil.lunar2Solar(year - 1, month, day, false);
                if (solar == null) {
                    return null;
                }
                solarYear = solar.getYear();
            }
            int solarMonth = solar.getMonth();
            int solarDay = solar.getDay();
            DateTime fesTime = new DateTime(solarYear, solarMonth, solarDay, 0, 0, 0);
            return fesTime;
        }
        return null;
    }

    public static Set<String> getNormFestivals(String name) {
        // Unknown names get a fresh empty set, while known names return the stored set itself, so
        // changes to it alter the table.
        if (!fesNormMap.containsKey(name)) {
            return new HashSet<String>();
        }
        return fesNormMap.get(name);
    }

    /**
     * Get solar festival date time within year, where months are set to 1, 2, ..., 12
     */
    public static DateTime getSolarFestival(String name, int year) {
        // Returns null unless the entry exists and has a solar date.
        if (festivalDateTable.containsKey(name) && festivalDateTable.get(name).containsKey(SOLAR_FES_TYPE)) {
            String date = festivalDateTable.get(name).get(SOLAR_FES_TYPE);
            // The date is MMdd; for example, "0501" gives May 1 of the requested year at midnight.
            int month = Integer.valueOf(date.substring(0, 2));
            int day = Integer.valueOf(date.substring(2, 4));
            DateTime fesTime = new DateTime(year, month, day, 0, 0, 0);
            return fesTime;
        }
        return null;
    }

    public static DateTime getSolarTerm(String name, int year) {
        String yearStr = String.valueOf(year);
        // Only years listed in solar_terms.conf are found; any other year, or an unknown name,
        // returns null.
        if (solarTermTable.containsKey(name) && solarTermTable.get(name).containsKey(yearStr)) {
            return solarTermTable.get(name).get(yearStr);
        }
        return null;
    }

    /**
     * Get western festival date within year, where the date is MM+weekNum+weekday
     */
    public static DateTime getWestFesival(String name, int year) {
        // Returns null unless the entry exists and has a western date.
        if (festivalDateTable.containsKey(name) && festivalDateTable.get(name).containsKey(WESTERN_FES_TYPE)) {
            String date = festivalDateTable.get(name).get(WESTERN_FES_TYPE);
            // The date is two month digits, one week-number digit and one weekday digit, the
            // weekday using the same numbering as DateTime.getDayOfWeek; for example, "0527" means
            // month 5, week 2, weekday 7.
            int month = Integer.valueOf(date.substring(0, 2));
            int weekNum = Integer.valueOf(date.substring(2, 3));
            int weekDay = Integer.valueOf(date.substring(3, 4));
            DateTime fesTime = new DateTime(year, month, 1, 0, 0, 0);
            // Starting from day 1 plus weekNum-1 weeks and then moving forward 0 to 6 days reaches
            // the weekNum-th occurrence of the weekday in the month; with "0527", May 1 becomes
            // May 8.
            fesTime = fesTime.plusWeeks(weekNum - 1);
            int dayOfWeek = fesTime.getDayOfWeek();
            // Moves forward to the target weekday; for example, day-of-week 3 with target 7 adds 4
            // days.
            if (dayOfWeek < weekDay) {
                fesTime = fesTime.plusDays(weekDay - dayOfWeek);
            } else if (dayOfWeek > weekDay) {
                // When the target weekday is earlier in the week, the move wraps forward; for
                // example, day-of-week 5 with target 1 adds 1-5+7 = 3 days.
                fesTime = fesTime.plusDays(weekDay - dayOfWeek + 7);
            }
            return fesTime;
        }
        return null;
    }

    /**
     * Loading festivals from festivals.conf
     */
    private static void loadFestival() throws IOException {
        festivalDateTable = new HashMap<String, Map<String, String>>();
        fesNormMap = new HashMap<String, Set<String>>();
        BufferedReader br = new BufferedReader(new InputStreamReader(FestivalCalculator.class.getResourceAsStream("/festivals.conf")));
        String line = null;
        while ((line = br.readLine()) != null) {
            // Lines starting with '#' are comments; any other line without exactly four
            // comma-separated fields is ignored, and because split drops trailing empty fields, a
            // line ending in "," also fails this check.
            if (line.startsWith("#")) {
                continue;
            }
            String[] arr = line.split(",");
            if (arr.length != 4) {
                continue;
            }
            String pattern = arr[0].trim();
            String date = arr[1].trim();
            String normal = arr[2].trim();
            String des = arr[3].trim();
            // The same pattern-to-date pair is stored once for each alias, with the same effect,
            // and each alias is linked to the fourth-column key; a later line with the same key
            // and pattern overwrites the date.
            for (String n : normal.split("\\|")) {
                if (!festivalDateTable.containsKey(des)) {
                    festivalDateTable.put(des, new HashMap<String, String>());
                }
                festivalDateTable.get(des).put(pattern, date);
                if (!fesNormMap.containsKey(n)) {
                    fesNormMap.put(n, new HashSet<String>());
                }
                fesNormMap.get(n).add(des);
            }
        }
        br.close();
    }

    /**
     * Loading solar terms from solar_terms.conf
     */
    private static void loadSolarTerm() throws IOException {
        solarTermTable = new HashMap<String, Map<String, DateTime>>();
        solarTermNames = new HashSet<String>();
        BufferedReader br = new BufferedReader(new InputStreamReader(FestivalCalculator.class.getResourceAsStream("/solar_terms.conf")));
        String line = null;
        while ((line = br.readLine()) != null) {
            // Accepts lines of year, MMdd date and '|'-separated names; '#' lines and lines
            // without exactly three fields are skipped.
            if (line.startsWith("#")) {
                continue;
            }
            String[] arr = line.split(",");
            if (arr.length != 3) {
                continue;
            }
            String year = arr[0].trim();
            String date = arr[1].trim();
            String normal = arr[2].trim();
            // A non-numeric year or date throws NumberFormatException, which the static
            // initializer's IOException handler does not catch.
            DateTime solarDate = new DateTime(Integer.valueOf(year), Integer.valueOf(date.substring(0, 2)),
                    Integer.valueOf(date.substring(2, 4)), 0, 0, 0);
            // Only the first alias is recorded here, while the loop below makes every alias
            // resolvable by getSolarTerm.
            solarTermNames.add(normal.split("\\|")[0]);
            for (String n : normal.split("\\|")) {
                if (!solarTermTable.containsKey(n)) {
                    solarTermTable.put(n, new HashMap<String, DateTime>());
                }
                solarTermTable.get(n).put(year, solarDate);
            }
        }
        br.close();
    }

    /**
     * Creating an instance loads the class and runs both loaders; the field is then read through
     * the instance although it is static.
     */
    public static void main(String[] args) {
        FestivalCalculator fcl = new FestivalCalculator();
        fcl.festivalDateTable.size();
    }

}
