package com.xiaomi.ai.nlp.factoid.utils;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;

/**
 * Conversion between the Chinese lunar calendar and the Gregorian one, on ICU's ChineseCalendar
 * (China time). A lunar year is numbered by the Gregorian year in which it begins.
 */
public class LunarUtil {
    private static final TimeZone CHINA = TimeZone.getTimeZone("Asia/Shanghai");
    /** Years from the start of the Chinese era (2637 BC) to 1 BC; ICU counts years in 60-year cycles from there. */
    private static final int EPOCH_OFFSET = 2636;
    private static final String GAN = "甲乙丙丁戊己庚辛壬癸";
    private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] CHN_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] CHN_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] CHN_DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Returns null when the lunar date does not exist, e.g. a leap month the year lacks or day 30
     * of a short month.
     */
    public static Solar lunar2Solar(int year, int month, int day, boolean leap) {
        if (month < 1 || month > 12 || day < 1 || day > 30) {
            return null;
        }
        ChineseCalendar lunar = new ChineseCalendar(CHINA);
        lunar.clear();
        lunar.set(Calendar.ERA, Math.floorDiv(year + EPOCH_OFFSET, 60) + 1);
        lunar.set(Calendar.YEAR, Math.floorMod(year + EPOCH_OFFSET, 60) + 1);
        lunar.set(Calendar.MONTH, month - 1);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
        lunar.set(Calendar.DAY_OF_MONTH, day);
        long millis = lunar.getTimeInMillis();

        ChineseCalendar check = new ChineseCalendar(CHINA);
        check.setTimeInMillis(millis);
        if (lunarYear(check) != year
                || check.get(Calendar.MONTH) != month - 1
                || check.get(ChineseCalendar.IS_LEAP_MONTH) != (leap ? 1 : 0)
                || check.get(Calendar.DAY_OF_MONTH) != day) {
            return null;
        }
        GregorianCalendar solar = new GregorianCalendar(CHINA);
        solar.setTimeInMillis(millis);
        return new Solar(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH));
    }

    public static Lunar solar2Lunar(int year, int month, int day) {
        GregorianCalendar solar = new GregorianCalendar(CHINA);
        solar.clear();
        solar.set(year, month - 1, day, 12, 0, 0);
        ChineseCalendar lunar = new ChineseCalendar(CHINA);
        lunar.setTimeInMillis(solar.getTimeInMillis());
        return new Lunar(lunarYear(lunar),
                lunar.get(Calendar.MONTH) + 1,
                lunar.get(Calendar.DAY_OF_MONTH),
                lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1);
    }

    private static int lunarYear(ChineseCalendar lunar) {
        return (lunar.get(Calendar.ERA) - 1) * 60 + lunar.get(Calendar.YEAR) - 1 - EPOCH_OFFSET;
    }

    /**
     * The sexagenary name of a lunar year, e.g. 甲子 for 1984 and 乙巳 for 2025.
     */
    public static String cyclical(int year) {
        int n = Math.floorMod(year - 4, 60);
        return "" + GAN.charAt(n % 10) + ZHI.charAt(n % 12);
    }

    /**
     * 正, 二, ..., 十, 冬, 腊 for months 1 to 12; the caller adds 月.
     */
    public static String getChnMonth(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return CHN_MONTHS[month - 1];
    }

    /**
     * 初一 ... 初十, 十一 ... 二十, 廿一 ... 廿九, 三十.
     */
    public static String getChnDay(int day) {
        if (day < 1 || day > 30) {
            return "";
        }
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return CHN_DAY_TENS[day / 10] + CHN_DIGITS[day % 10];
    }
}
