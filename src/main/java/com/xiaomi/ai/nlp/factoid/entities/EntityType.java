package com.xiaomi.ai.nlp.factoid.entities;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The kinds of entity the extractor knows, each with the parsers (simple class names in the
 * parsers package) that produce it.
 */
public enum EntityType {
    Number("NumberParser"),
    Age("AgeParser"),
    Level("LevelParser"),
    Rating("RatingParser"),
    SeasonEpisode("SeasonEpisodeParser"),
    Temperature("TemperatureParser"),
    Fraction("FractionParser"),
    Currency("CurrencyParser"),
    MeasureUnit("MeasureUnitParser"),
    DateTime("DateTimeParser"),
    Festival("FestivalParser"),
    LunarDate("LunarDateParser"),
    Year("YearParser"),
    Month("MonthParser"),
    Week("WeekParser"),
    Day("DayParser"),
    Hour("HourParser"),
    Minute("MinuteParser", "QuarterParser"),
    Second("SecondParser");

    private final Collection<String> parsers;

    EntityType(String... parsers) {
        this.parsers = Collections.unmodifiableList(Arrays.asList(parsers));
    }

    public Collection<String> getParsers() {
        return parsers;
    }
}
