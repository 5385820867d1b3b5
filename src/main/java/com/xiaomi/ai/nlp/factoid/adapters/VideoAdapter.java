/*
 * Rewrites the date and duration readings of filtered entities into compact day or range strings,
 * stored in each entity's reference values under "year" and "date". adapt walks each entity's
 * date-time models by name. "date" and "date_time" become a day string, an open bound for offsets,
 * or a year range for festival tokens. "duration" becomes a range built by formatDateString.
 * checkDateInDuration decides when a range containing the reference time should end on the
 * reference day instead.
 */
package com.xiaomi.ai.nlp.factoid.adapters;

import com.xiaomi.ai.nlp.factoid.FactoidEntity;
import com.xiaomi.ai.nlp.factoid.FactoidExtractor;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;
import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTimeModel;
import com.xiaomi.ai.nlp.factoid.utils.StringUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAdapter extends DomainAdapter {

    private static final String YEAR = "year";
    private static final String DATE = "date";

    private static final String dateFormat = "yyyyMMdd";

    /**
     * Matches a token that begins with a two- or four-digit year in Arabic or Chinese numerals,
     * optionally followed by 年, or that contains a relative-year word; the ^ anchors only the
     * first alternative, so the relative words may appear anywhere.
     */
    private static final Pattern yearPattern = Pattern.compile("^(?:(?:[零一二三四五六七八九0-9]{2})?[零一二三四五六七八九0-9]{2}年?)|今年|去年|明年|前年|后年");

    /**
     * True when refTime lies within [start, end], both ends inclusive; an empty start counts as
     * epoch zero, and an empty end always gives false, so open-ended ranges are never clipped.
     */
    private boolean checkDateInDuration(String start, String end, DateTime refTime) throws ParseException {
        long fromDate = 0;
        if (!StringUtils.isNullOrEmpty(start)) {
            fromDate = DateTime.getMillis(start);
        }

        if (StringUtils.isNullOrEmpty(end)) {
            return false;
        }
        long endDate = DateTime.getMillis(end);

        long refTimeResult = refTime.getMillis();

        return fromDate <= refTimeResult && refTimeResult <= endDate;
    }

    /**
     * Builds "start<end", or ">start" when end is empty. With yearOnly, start and a non-empty end need
     * at least four characters: "20100101" and "20191231" give "2010<2019".
     */
    private String formatDateString(String start, String end, boolean yearOnly) {
        if (yearOnly) {
            start = start.substring(0, 4);
            end = end.isEmpty() ? end : end.substring(0, 4);
        }
        if (end.isEmpty()) {
            return String.format(">%s", start);
        }
        return String.format("%s<%s", start, end);
    }

    @Override
    public List<FactoidEntity> adapt(List<FactoidEntity> rawResult, DateTime refTime, TimeZone timeZone) throws ParseException {
        List<FactoidEntity> result = FactoidExtractor.filterEntity(rawResult);

        // Uses an indexed loop because a festival year match replaces the entity at position k in
        // result.
        for (int k = 0; k < result.size(); k += 1) {
            FactoidEntity entity = result.get(k);
            String token = entity.getToken();

            Map<String, DateTimeModel> refDateTimeModelMap = entity.getRefDateTimeModelMap();
            Map<String, String> refValues = entity.getRefValues();
            // A new map is used when the entity has none; it is attached to the entity after all
            // its models are processed.
            if (refValues == null) {
                refValues = new HashMap<>();
            }

            if (refDateTimeModelMap == null) {
                continue;
            }

            for (Map.Entry<String, DateTimeModel> entry : refDateTimeModelMap.entrySet()) {
                String name = entry.getKey();
                DateTimeModel dateTimeModel = entry.getValue();

                switch (name) {
                    case "date_time":
                    case "date": {
                        // Day precision, such as "20230615"; an empty string skips only this
                        // model, because continue applies to the enclosing for loop, not the
                        // switch.
                        String newValue = DateTime.fromDateTimeString(dateTimeModel.getValue()).toString(dateFormat);
                        if (newValue.isEmpty()) {
                            continue;
                        }

                        // For festival dates the first four characters give the year. When the
                        // token also names a year, the range runs from Jan 1 to Dec 31, or to the
                        // reference day if it falls in that year: year 2023 with reference
                        // 2023-06-15 gives "20230101<20230615".
                        if (dateTimeModel.getFestivalTag()) {
                            int year = Integer.valueOf(newValue.substring(0, 4));
                            Matcher yearMatcher = yearPattern.matcher(entity.getToken());
                            if (yearMatcher.find()) {
                                String endDate = String.valueOf(year) + "1231";
                                if (checkDateInDuration(year + "-01-01T00:00:00", year + "-12-31T23:59:59", refTime)) {
                                    endDate = refTime.toString(dateFormat);
                                }
                                String yearValue = formatDateString(year + "0101", endDate, false);
                                refValues.put(YEAR, yearValue);
                                // The replacement spans only the matched year text from the
                                // original begin index. It carries the year plus 年 as its token,
                                // shares the same reference-value map and has no date-time models.
                                result.set(k, new FactoidEntity(entity.getBeginIndex(), entity.getBeginIndex() + yearMatcher.group(0).length(), year+"年", refValues, null));
                            }
                        } else {
                            // Offset dates become open bounds on both keys: a token ending in 前
                            // gives "<20230615", and any other token gives ">20230615".
                            if (dateTimeModel.getSubType() != null && dateTimeModel.getSubType().equals("offset")) {
                                if (token.endsWith("前")) {
                                    refValues.put(YEAR, "<" + newValue);
                                    refValues.put(DATE, "<" + newValue);
                                } else {
                                    refValues.put(YEAR, ">" + newValue);
                                    refValues.put(DATE, ">" + newValue);
                                }
                            } else if (!dateTimeModel.getFestivalTag()) {
                                refValues.put(DATE, newValue);
                            }

                        }
                        break;
                    }
                    case "duration": {
                        String startDate = DateTime.fromDateTimeString(dateTimeModel.getStart()).toString(dateFormat);
                        String endDate = DateTime.fromDateTimeString(dateTimeModel.getEnd()).toString(dateFormat);

                        // a duration within a single day is treated as a plain date
                        if (startDate.equals(endDate)) {
                            refValues.put(DATE, startDate);
                            break;
                        }

                        // When the reference time lies inside the duration, the end is cut back to
                        // the reference day: 2023-01-01..2023-12-31 with reference 2023-06-15 ends
                        // at "20230615".
                        if (checkDateInDuration(dateTimeModel.getStart(), dateTimeModel.getEnd(), refTime)) {
                            endDate = refTime.toString(dateFormat);
                        }

                        String grain = dateTimeModel.getGrain();
                        // Tokens containing 年代 use year-only bounds. A trailing 前 or 后 then
                        // overrides the value with an open bound at January 1 of the end or start
                        // year: end 20191231 with 前 gives "<20190101".
                        String value = formatDateString(startDate, endDate, token.contains("年代"));
                        if (token.endsWith("前")) {
                            value = "<" + endDate.substring(0, 4) + "0101";
                        } else if (token.endsWith("后")) {
                            value = ">" + startDate.substring(0, 4) + "0101";
                        }

                        // Vague recent-day tokens drop every reference value, including any set by
                        // earlier models of the same entity, and set nothing new.
                        if (grain.equals("recent") && (token.equals("最近") || token.equals("这几天") || token.equals("这两天"))) {
                            refValues.clear();
                            break;
                        }

                        // Year-grain durations fill only the year key; other grains fill both keys
                        // with the same value.
                        if (!"year".equals(dateTimeModel.getGrain())) {
                            refValues.put(DATE, value);
                        }
                        refValues.put(YEAR, value);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            entity.setRefValues(refValues);
        }

        return result;
    }
}
