package com.xiaomi.ai.nlp.factoid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.List;

import org.junit.Test;

/**
 * Lunar and solar conversion, and the festival dates built on it and on festivals.conf.
 */
public class LunarFestivalTest {

    private static String date(Solar s) {
        return s.getYear() + "-" + s.getMonth() + "-" + s.getDay();
    }

    @Test
    public void lunarSolarConversion() {
        assertEquals(new Lunar(2025, 1, 1, false), LunarUtil.solar2Lunar(2025, 1, 29));
        // 2025 has a leap sixth month; 2026-02-16 is the last day (29th) of lunar 2025's twelfth month.
        assertEquals(new Lunar(2025, 6, 1, true), LunarUtil.solar2Lunar(2025, 7, 25));
        assertEquals(new Lunar(2025, 12, 29, false), LunarUtil.solar2Lunar(2026, 2, 16));
        assertEquals("2025-10-6", date(LunarUtil.lunar2Solar(2025, 8, 15, false)));
        assertEquals("2025-7-25", date(LunarUtil.lunar2Solar(2025, 6, 1, true)));
        // 2027's new year falls on 6 February, as in the published calendar.
        assertEquals("2027-2-6", date(LunarUtil.lunar2Solar(2027, 1, 1, false)));
        // Dates that do not exist: no leap fifth month, no 30th of a short month.
        assertNull(LunarUtil.lunar2Solar(2025, 5, 1, true));
        assertNull(LunarUtil.lunar2Solar(2025, 12, 30, false));

        assertEquals("2025(乙巳)年闰六月初一", new Lunar(2025, 6, 1, true).toString());
        assertEquals("腊月廿九", LunarUtil.solar2Lunar(2026, 2, 16).toString(Lunar.LunarType.monthDay));
        assertEquals("甲子年正月初十", new Lunar(1984, 1, 10, false).toString(Lunar.LunarType.nonNumYear));
    }

    @Test
    public void festivalDates() {
        assertEquals("2025-01-29T00:00:00", FestivalCalculator.getLunarFestival("春节", 2025).toString(DateTime.DATETIME_FORMAT));
        // 腊八 of 2025 falls in the next solar year, so the one of the lunar year before is taken.
        assertEquals("2025-01-07", FestivalCalculator.getLunarFestival("腊八节", 2025).toString(DateTime.DATE_FORMAT));
        // The second Sunday of May.
        assertEquals("2025-05-11", FestivalCalculator.getWestFesival("母亲节", 2025).toString(DateTime.DATE_FORMAT));
        assertEquals("2025-04-04", FestivalCalculator.getSolarTerm("清明", 2025).toString(DateTime.DATE_FORMAT));

        List<Pair<DateTime, String>> october = FestivalCalculator.getFestivals(
                new DateTime(2025, 10, 31, 0, 0, 0), new DateTime(2025, 10, 1, 0, 0, 0));
        assertEquals(3, october.size());
        assertEquals("国庆节", october.get(0).getValue());
        assertEquals("中秋节", october.get(1).getValue());
        assertEquals("重阳节", october.get(2).getValue());
        assertEquals("2025-10-29", october.get(2).getKey().toString(DateTime.DATE_FORMAT));
    }

    @Test
    public void chineseNumbersToDigits() {
        assertEquals("打给13800138000", Converter.convert("打给一三八零零一三八零零零"));
        assertEquals("第12集", Converter.convert("第十二集"));
        assertEquals("25000块", Converter.convert("两万五千块"));
        assertEquals("105和120", Converter.convert("一百零五和一百二"));
        assertEquals("1010", Converter.convert("一千零十"));
        assertEquals("3.15", Converter.convert("三点一五"));
        assertEquals("3点半", Converter.convert("三点半"));
    }
}
