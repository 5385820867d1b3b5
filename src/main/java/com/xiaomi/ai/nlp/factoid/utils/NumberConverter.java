package com.xiaomi.ai.nlp.factoid.utils;

/**
 * Reads numbers written in Arabic digits, Chinese numerals or both, e.g. 123, 一百二十三, 二零二五,
 * 3.5, 三点一五, 两万五.
 */
public class NumberConverter {
    private static final String ZH_DIGITS = "零〇一二两三四五六七八九";
    private static final int[] ZH_DIGIT_VALUES = {0, 0, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Measure units whose first character is also a numeral unit (千米 is kilometres, not a
     * thousand metres). wrapMeasUnit swaps them for characters of the same length that are no
     * numerals, so that positions do not move; unwrapMeasUnit puts them back.
     */
    private static final String[] MEAS_UNITS = {"千米", "千克", "千瓦", "千卡", "千焦", "百米", "万米"};
    private static final char WRAP_BASE = '\uE000';

    /**
     * Value of one digit character, or -1. The flag says whether Chinese digits count; with false
     * only Arabic (half and full width) digits do.
     */
    public static int normalizeDigit(char c, boolean withZhDigits) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= '０' && c <= '９') {
            return c - '０';
        }
        if (withZhDigits) {
            int idx = ZH_DIGITS.indexOf(c);
            if (idx >= 0) {
                return ZH_DIGIT_VALUES[idx];
            }
        }
        return -1;
    }

    private static int unitValue(char c) {
        switch (c) {
            case '十':
                return 10;
            case '百':
                return 100;
            case '千':
                return 1000;
            case '万':
                return 10000;
            case '亿':
                return 100000000;
            default:
                return 0;
        }
    }

    /**
     * True for a character a number can begin with: a digit or 十.
     */
    public static boolean isNumStart(char c) {
        return normalizeDigit(c, true) >= 0 || c == '十';
    }

    private static boolean isNumChar(char c) {
        return normalizeDigit(c, true) >= 0 || unitValue(c) > 0;
    }

    /**
     * Reads the number at the start of s. Returns (value, number of characters read); a length of 0
     * means s does not start with a number. A run of bare digits is read digit by digit (二零一九
     * is 2019, 三八 is 38); a run with units is read as a numeral (一百二十三 is 123, 三千五 is
     * 3500). A decimal point ('.' or 点) is taken only when a digit follows it.
     */
    public static Pair<Double, Integer> parseNumSupportZhDigits(String s) {
        if (s == null || s.isEmpty() || !isNumStart(s.charAt(0))) {
            return new Pair<>(0.0, 0);
        }
        int end = 0;
        while (end < s.length() && isNumChar(s.charAt(end))) {
            end++;
        }
        double value = parseInteger(s.substring(0, end));
        int length = end;
        if (end + 1 < s.length() && (s.charAt(end) == '.' || s.charAt(end) == '点')
                && normalizeDigit(s.charAt(end + 1), true) >= 0) {
            int fracEnd = end + 1;
            while (fracEnd < s.length() && isNumChar(s.charAt(fracEnd))) {
                fracEnd++;
            }
            String frac = s.substring(end + 1, fracEnd);
            String digits = hasUnit(frac) ? String.valueOf((long) parseInteger(frac)) : positional(frac);
            value = Double.parseDouble((long) value + "." + digits);
            length = fracEnd;
        }
        return new Pair<>(value, length);
    }

    private static boolean hasUnit(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (unitValue(s.charAt(i)) > 0) {
                return true;
            }
        }
        return false;
    }

    private static String positional(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            sb.append(normalizeDigit(s.charAt(i), true));
        }
        return sb.toString();
    }

    private static double parseInteger(String s) {
        if (!hasUnit(s)) {
            return Double.parseDouble(positional(s));
        }
        double total = 0;
        double section = 0;
        int digit = -1;
        int lastUnit = 0;
        boolean lastWasZero = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int d = normalizeDigit(c, true);
            if (d >= 0) {
                // Several digits in a row (2万5千 or 25万) form one multi-digit coefficient.
                digit = digit < 0 ? d : digit * 10 + d;
                lastWasZero = d == 0;
                continue;
            }
            int unit = unitValue(c);
            if (unit >= 10000) {
                section += Math.max(digit, 0);
                total = unit == 100000000 ? (total + section) * unit : total + section * unit;
                section = 0;
            } else {
                section += (digit <= 0 ? 1 : digit) * unit;
            }
            lastUnit = unit;
            digit = -1;
        }
        if (digit >= 0) {
            // A digit right after a unit is short for the next lower unit: 一百二 is 120.
            boolean abbreviated = !lastWasZero && lastUnit >= 100 && digit < 10
                    && unitValue(s.charAt(s.length() - 2)) == lastUnit;
            section += abbreviated ? digit * (lastUnit / 10) : digit;
        }
        return total + section;
    }

    private static String format(double value) {
        long l = (long) value;
        return value == l ? String.valueOf(l) : String.valueOf(value);
    }

    /**
     * Replaces every number in the text with Arabic digits: 打给一三八 gives 打给138, 第十二集 gives
     * 第12集.
     */
    public static String normZhDigitsToArabic(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (isNumStart(c)) {
                Pair<Double, Integer> p = parseNumSupportZhDigits(text.substring(i));
                if (p.getValue() > 0) {
                    String raw = text.substring(i, i + p.getValue());
                    // Digit runs keep their leading zeros (phone numbers).
                    sb.append(hasUnit(raw) || raw.contains(".") || raw.contains("点")
                            ? format(p.getKey()) : positional(raw));
                    i += p.getValue();
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public static String wrapMeasUnit(String text) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < MEAS_UNITS.length; i++) {
            String unit = MEAS_UNITS[i];
            text = text.replace(unit, String.valueOf((char) (WRAP_BASE + 2 * i)) + (char) (WRAP_BASE + 2 * i + 1));
        }
        return text;
    }

    public static String unwrapMeasUnit(String text) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < MEAS_UNITS.length; i++) {
            text = text.replace(String.valueOf((char) (WRAP_BASE + 2 * i)) + (char) (WRAP_BASE + 2 * i + 1), MEAS_UNITS[i]);
        }
        return text;
    }
}
