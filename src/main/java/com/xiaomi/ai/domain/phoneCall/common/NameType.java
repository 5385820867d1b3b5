/*
 * Classifies the contact name in a Semantic and converts the result to the Phone API's name type.
 * getNameType tries a tag lookup in the famous-contact map first, then a fuzzy yellow-page match
 * through getMostSimilarYellowPage, then the digit pattern, and otherwise ends at NORMAL. It never
 * yields COMPANY or CITY, which toPhoneNameType maps to UNKNOWN.
 */
package com.xiaomi.ai.domain.phoneCall.common;

import com.xiaomi.ai.api.Phone;
import com.xiaomi.ai.domain.phoneCall.parser.utils.AlgorithmUtils;
import com.xiaomi.ai.nlp.lm.util.Pair;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public enum NameType {
    NORMAL("NORMAL"),
    DIGIT("DIGIT"),
    FAMOUS("FAMOUS"),
    RELATIVE("RELATIVE"),
    YELLOW_PAGE("YELLOW_PAGE"),
    COMPANY("COMPANY"),
    CITY("CITY");

    /**
     * Whole-string match of three or more characters from the listed numeral set, so "110" counts
     * as a digit name and "10" does not.
     */
    private static final Pattern DIGIT_NUMBER_PAT = Pattern.compile("^[幺零一二三四五六七八九0-9]{3,}$");
    private String text;

    NameType(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Exact, case-sensitive match, unlike CallMode and CardType; null when nothing matches.
     */
    public static NameType fromString(String text) {
        NameType[] values = NameType.values();
        for (NameType nameType : values) {
            if (nameType.getText().equals(text)) {
                return nameType;
            }
        }
        return null;
    }

    /**
     * Only pages longer than three characters are scored. The highest score wins, and a tie goes
     * to the longer page, with the first seen kept on equal length. The best is returned only if
     * its score exceeds 0.9: a best of 0.95 returns that page, while exactly 0.9 returns "", as
     * does an empty set.
     */
    public static String getMostSimilarYellowPage(String name, Set<String> yellowPages) {
        final double threshold = 0.9;
        String mostSim = "";
        double mostSimVal = 0.0;

        for (String item : yellowPages) {
            if (item.length() <= 3) {
                continue;
            }
            double val = AlgorithmUtils.calLevenshteinSim(name, item, 1);
            if (val > mostSimVal) {
                mostSim = item;
                mostSimVal = val;
            } else if (val == mostSimVal) {
                if (item.length() > mostSim.length()) {
                    mostSim = item;
                }
            }
        }

        if (mostSimVal > threshold) {
            return mostSim;
        } else {
            return "";
        }
    }

    // Pair<nameType, Pair<name, yellowPage>>
    public static Pair<NameType, Pair<String, String>> getNameType(Semantic semantic, Map<String, String> famousContactNameList, Set<String> yellowPageNameList) {
        String label = null;
        String name = semantic.getName();
        NameType nameType = null;
        // Only the four known tags set a type; a missing entry or any other tag falls through to
        // the fuzzy and digit checks.
        String tmpName = famousContactNameList.get(name);
        if (tmpName != null) {
            switch (tmpName) {
                case "Famous":
                    nameType = NameType.FAMOUS;
                    break;
                case "YellowPage":
                    nameType = NameType.YELLOW_PAGE;
                    break;
                case "RelativeName":
                    nameType = NameType.RELATIVE;
                    break;
                case "NORMAL":
                    nameType = NameType.NORMAL;
                    break;
                default:
                    break;
            }
        }

        if (nameType == null) {
            String sim = getMostSimilarYellowPage(name, yellowPageNameList);
            if (!StringUtils.isBlank(sim)) {
                nameType = NameType.YELLOW_PAGE;
                // label is set only on this path, so tag matches and digit or normal results carry
                // a null label.
                label = sim;
            } else {
                if (DIGIT_NUMBER_PAT.matcher(name).matches()) {
                    nameType = NameType.DIGIT;
                } else {
                    nameType = NameType.NORMAL;
                }
            }
        }
        return new Pair<>(nameType, new Pair<>(name, label));
    }

    public static Phone.NameType toPhoneNameType(NameType nameType) {
        switch (nameType) {
            case NORMAL:
                return com.xiaomi.ai.api.Phone.NameType.NORMAL;
            case DIGIT:
                return com.xiaomi.ai.api.Phone.NameType.DIGIT;
            case FAMOUS:
                return com.xiaomi.ai.api.Phone.NameType.FAMOUS;
            case RELATIVE:
                return com.xiaomi.ai.api.Phone.NameType.RELATIVE;
            case YELLOW_PAGE:
                return com.xiaomi.ai.api.Phone.NameType.YELLOW_PAGE;
            default:
                break;
        }
        return Phone.NameType.UNKNOWN;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
