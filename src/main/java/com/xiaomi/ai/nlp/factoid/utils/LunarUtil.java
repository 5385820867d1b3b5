package com.xiaomi.ai.nlp.factoid.utils;

/**
 * Conversion between the Chinese lunar calendar and the Gregorian one, on cn.6tail's lunar calendar
 * (com.nlf.calendar). A lunar year is numbered by the Gregorian year in which it begins.
 */
public class LunarUtil {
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
        try {
            com.nlf.calendar.Solar solar = com.nlf.calendar.Lunar.fromYmd(year, leap ? -month : month, day).getSolar();
            return new Solar(solar.getYear(), solar.getMonth(), solar.getDay());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Lunar solar2Lunar(int year, int month, int day) {
        com.nlf.calendar.Lunar lunar = com.nlf.calendar.Solar.fromYmd(year, month, day).getLunar();
        return new Lunar(lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(), lunar.getMonth() < 0);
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
