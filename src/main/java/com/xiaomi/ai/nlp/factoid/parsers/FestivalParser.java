/*
 * Finds festival names and solar terms in text, with an optional year before them, and for
 * festivals an optional part of day and hour after them. Each match becomes a FestivalEntity that
 * holds the resolved dates. The static initializer joins two alternatives into one pattern.
 * parseEntity checks whether the festival or the solarTerm group matched and sends both kinds
 * through parseFestival with the group names to read. parseFestival resolves dates with
 * FestivalCalculator for the reference year, moves a passed date to the next year when no year is
 * written, and widens the span over the year, part-of-day and hour entities it uses.
 */
package com.xiaomi.ai.nlp.factoid.parsers;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.xiaomi.ai.nlp.factoid.entities.DateTimeUnitEntity;
import com.xiaomi.ai.nlp.factoid.entities.DayEntity;
import com.xiaomi.ai.nlp.factoid.entities.Entity;
import com.xiaomi.ai.nlp.factoid.entities.EntityType;
import com.xiaomi.ai.nlp.factoid.entities.FestivalEntity;
import com.xiaomi.ai.nlp.factoid.entities.HourEntity;
import com.xiaomi.ai.nlp.factoid.entities.YearEntity;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DayType;
import com.xiaomi.ai.nlp.factoid.utils.FestivalCalculator;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;
import com.xiaomi.ai.nlp.factoid.utils.debug.DebugTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class FestivalParser extends RegexBasedParser {
    private static Pattern pattern;
    static {
        // The festival alternative comes first in the joined pattern, so where both could match at
        // the same position the festival form is taken.
        List<String> prefixes = constructPatterns();
        pattern = Pattern.compile(StringUtils.join(prefixes, "|"));
    }

    private static List<String> constructPatterns() {
        List<String> patterns = new ArrayList<>();
        StringBuilder pattern_h = new StringBuilder();
        // The festival names are joined into one alternation, and the year slot may be followed by
        // 的. The part-of-day and hour slots are optional, so a bare festival name matches on its
        // own.
        pattern_h.append("(?<fesYear><Year>)?的?")
                .append("(?<festival>")
                .append(StringUtils.join(FestivalCalculator.getAllFestivals(), "|"))
                .append(")")
                .append("(?<partOfDay><Day>)?")
                .append("(?<hour><Hour>)?");
        patterns.add(pattern_h.toString());
        StringBuilder pattern_s = new StringBuilder();
        // Solar terms take only an optional year, so the partOfDay and hour groups are always null
        // on this alternative.
        pattern_s.append("(?<solarTermYear><Year>)?的?")
                .append("(?<solarTerm>")
                .append(StringUtils.join(FestivalCalculator.getAllSolarTerms(), "|"))
                .append(")");
        patterns.add(pattern_s.toString());
        return patterns;
    }

    /**
     * yGroup names the year group to read and strGroup picks the festival or solar-term branch of
     * the switch. Returns null when no date could be computed for any matched name.
     */
    private Entity parseFestival(String text, Matcher matcher,
                                 TreeMap<Integer, Entity> lowLevelEntities,
                                 DateTime referenceDatetime, String yGroup, String strGroup) {
        int year = referenceDatetime.getYear();
        Entity entity = null;

        // Without a year, the span starts where getStartByLastEntity maps the match start and
        // first ends one match length later. The year, part-of-day and hour branches below replace
        // these bounds from the entities they use.
        int startIndex = getStartByLastEntity(matcher.start(), lowLevelEntities);

        int endIndex = startIndex + matcher.group().length();
        boolean containYear = false;
        if (matcher.group(yGroup) != null) {
            containYear = true;
            // An explicit year replaces the reference year and turns off the move to the next year
            // below.
            DateTimeUnitEntity yearEntity = (YearEntity) getEntityByGroup(matcher, yGroup, lowLevelEntities);
            year = yearEntity.getStartDateTime().getYear();
            startIndex = expandStart(matcher, yGroup, yearEntity);
            endIndex   = expandEnd(matcher, yGroup, yearEntity);
        }
        String solarTermName = null;
        DayType dayType = null;
        int hour = -1;
        HashMap<String, DateTime> lunarName2date = new HashMap<>();
        switch (strGroup) {
            case "festival": {
                // One written name can map to several normalized names, and each of those to
                // several festival types. Every pair is tried for the chosen year, and pairs with
                // a null date are skipped.
                Set<String> matchedFestivalName = FestivalCalculator.getNormFestivals(matcher.group(strGroup));
                for (String mf : matchedFestivalName) {
                    Set<String> typeMatchedFestivals = FestivalCalculator.getFesTypes(mf);
                    for (String s : typeMatchedFestivals) {
                        DateTime dateTime = FestivalCalculator.getFestivalByType(mf, s, year);
                        // without an explicit year, a festival already past refers to next year's
                        if (!containYear && dateTime != null && dateTime.withTimeAtEndOfDay().getMillis() < referenceDatetime.getMillis()) {
                            dateTime = FestivalCalculator.getFestivalByType(mf, s, year+1);
                        }
                        if (dateTime != null) {
                            // Part of day and hour are read again for each found date and give the
                            // same values each time.
                            if (matcher.group("partOfDay") != null) {
                                DayEntity pod = (DayEntity)getEntityByGroup(matcher, "partOfDay", lowLevelEntities);
                                dayType = pod.getDayType();
                                endIndex = expandEnd(matcher, "partOfDay", pod);
                            }
                            if (matcher.group("hour") != null) {
                                HourEntity hourEntity = (HourEntity)getEntityByGroup(matcher, "hour", lowLevelEntities);
                                hour = hourEntity.getStartDateTime().getHourOfDay();
                                // An hour with no part of day defaults to MORNING, so a festival
                                // name followed only by an hour gets MORNING.
                                if (dayType == null) {
                                    dayType = DayType.MORNING;
                                }
                                endIndex = expandEnd(matcher, "hour", hourEntity);
                            }
                            // The map is keyed by normalized name, so when several types of one
                            // name give dates, the one iterated last overwrites the earlier ones.
                            lunarName2date.put(mf, dateTime);
                        }
                    }
                }
                break;
            }
            case "solarTerm": {
                DateTime dateTime = FestivalCalculator.getSolarTerm(matcher.group(strGroup), year);
                // Same rule as for festivals: a term whose day has fully passed, judged against
                // the reference time, is looked up again for year+1.
                if (!containYear && dateTime != null && dateTime.withTimeAtEndOfDay().getMillis() < referenceDatetime.getMillis()) {
                    dateTime = FestivalCalculator.getSolarTerm(matcher.group(strGroup), year+1);
                }
                if (dateTime != null) {
                    // The key is the term as written, not a normalized name.
                    solarTermName = matcher.group(strGroup);
                    lunarName2date.put(solarTermName, dateTime);
                }
                break;
            }
        }
        if (lunarName2date.isEmpty()) {
            return entity;
        }
        // dayType stays null and hour stays -1 when their groups did not match.
        entity = new FestivalEntity(startIndex, endIndex,
                text.substring(startIndex, endIndex),
                lunarName2date, dayType, hour);
        return entity;
    }

    @Override
    protected com.xiaomi.ai.nlp.factoid.entities.Entity parseEntity(String text, Matcher matcher,
                                                                    TreeMap<Integer, Entity> lowLevelEntities,
                                                                    DateTime referenceDatetime, DebugTool debugTool, boolean isDebug) {
        com.xiaomi.ai.nlp.factoid.entities.Entity entity = null;

        if (matcher.group("festival") != null) {
            debugMatchingGroup(isDebug, debugTool, "festival");
            entity = parseFestival(text, matcher, lowLevelEntities, referenceDatetime,"fesYear", "festival");
        }
        else if (matcher.group("solarTerm") != null) {
            debugMatchingGroup(isDebug, debugTool, "solarTerm");
            entity = parseSolarTerms(text, matcher, lowLevelEntities, referenceDatetime);
        }
        else
            debugMatchingGroup(isDebug, debugTool, "None");

        return entity;
    }

    private com.xiaomi.ai.nlp.factoid.entities.Entity parseSolarTerms(String text, Matcher matcher,
                                                                      TreeMap<Integer, Entity> lowLevelEntities,
                                                                      DateTime referenceDatetime) {
        return parseFestival(text, matcher, lowLevelEntities, referenceDatetime, "solarTermYear",
                "solarTerm");
    }

    /**
     * Year, Day and Hour are read through getEntityByGroup, one type for each kind of slot in the
     * pattern.
     */
    private static List<EntityType> lowLevelEntityTypes = Arrays.asList(EntityType.Year, EntityType.Day, EntityType.Hour);
    @Override
    protected List<EntityType> getLowLevelEntityTypes() {
        return lowLevelEntityTypes;
    }

    @Override
    protected EntityType getEntityType() {
        return EntityType.Festival;
    }

    @Override
    public String getName() {
        return "FestivalParser";
    }

    @Override
    protected Pattern getPattern() {
        return pattern;
    }

}
