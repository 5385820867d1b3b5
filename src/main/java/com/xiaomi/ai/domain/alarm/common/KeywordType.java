/*
 * Enumerates kinds of alarm-related items, each tagged with an integer that also acts as a merge
 * precedence. findByValue maps the integer back to a constant. update keeps whichever of this and
 * the other constant has the higher value. transformKeywordType folds the three anniversary
 * reminder kinds into plain REMINDER.
 */
package com.xiaomi.ai.domain.alarm.common;

public enum KeywordType {
    DEFAULT(0),
    ALARM(1),
    REMINDER(2),
    TIMER(3),
    GETUP(4),
    EXAM_SPECIAL(5),
    EXAM_ORDINARY(6),
    BIRTHDAY(7),
    LOVEDAY(8),
    WEDDINGDAY(9),
    BIRTHDAY_REMINDER(10),
    LOVEDAY_REMINDER(11),
    WEDDINGDAY_REMINDER(12),
    PERIOD(13),
    PERIOD_REMINDER(14),
    CLOCK(15),
    STOPWATCH(16),
    NUCLEIN(17),
    NUCLEIN_REMINDER(18);

    private Integer value;

    KeywordType(Integer value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 18 return null rather than DEFAULT, so callers must check for null.
     */
    public static KeywordType findByValue(int value) {
        switch (value) {
            case 0:
                return DEFAULT;
            case 1:
                return ALARM;
            case 2:
                return REMINDER;
            case 3:
                return TIMER;
            case 4:
                return GETUP;
            case 5:
                return EXAM_SPECIAL;
            case 6:
                return EXAM_ORDINARY;
            case 7:
                return BIRTHDAY;
            case 8:
                return LOVEDAY;
            case 9:
                return WEDDINGDAY;
            case 10:
                return BIRTHDAY_REMINDER;
            case 11:
                return LOVEDAY_REMINDER;
            case 12:
                return WEDDINGDAY_REMINDER;
            case 13:
                return PERIOD;
            case 14:
                return PERIOD_REMINDER;
            case 15:
                return CLOCK;
            case 16:
                return STOPWATCH;
            case 17:
                return NUCLEIN;
            case 18:
                return NUCLEIN_REMINDER;
            default:
                return null;
        }
    }

    /**
     * A null side yields the other side. Otherwise the larger value wins, so ALARM(1) against
     * TIMER(3) gives TIMER; on a tie a is kept.
     */
    private KeywordType select(KeywordType a, KeywordType b) {
        if (null == a) {
            return b;
        } else if (null == b) {
            return a;
        } else if (a.value > b.value) {
            return a;
        } else if (b.value > a.value) {
            return b;
        } else {
            return a; // 相同，默认取前者
        }
    }

    /**
     * Switching on a null enum throws NullPointerException, so the argument must be non-null.
     */
    public static KeywordType transformKeywordType(KeywordType keywordType) {
        switch (keywordType) {
            case BIRTHDAY_REMINDER:
            case LOVEDAY_REMINDER:
            case WEDDINGDAY_REMINDER:
                return REMINDER;
            default:
                return keywordType;
        }
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Changing the value alters the ordering that update uses wherever this constant appears,
     * while findByValue keeps matching on its fixed literals.
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * A null argument returns this, so REMINDER.update(null) is REMINDER.
     */
    public KeywordType update(KeywordType keywordType) {
        return select(this, keywordType);
    }
}
