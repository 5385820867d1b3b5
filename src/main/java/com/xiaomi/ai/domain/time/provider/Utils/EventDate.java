/*
 * Mutable holder for one event's dates: a start flag, Joda start and end DateTimes, a normalized
 * token, and a stag flag with its value. It has plain getters and setters with no validation.
 * Unset fields stay false or null.
 */
package com.xiaomi.ai.domain.time.provider.Utils;

import org.joda.time.DateTime;

public class EventDate {

    /**
     * Set through setStart and read through isStart. It defaults to false until set.
     */
    private boolean isStart;
    private DateTime startDate;
    private DateTime endDate;
    private String normToken;
    private boolean stag;
    private String stagValue;

    public DateTime getEndDate() {
        return endDate;
    }

    public String getNormToken() {
        return normToken;
    }

    public String getStagValue() {
        return stagValue;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public boolean isStag() {
        return stag;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public void setNormToken(String normToken) {
        this.normToken = normToken;
    }

    public void setStag(boolean stag) {
        this.stag = stag;
    }

    public void setStagValue(String stagValue) {
        this.stagValue = stagValue;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    /**
     * Prints all six fields, and unset ones appear as "null".
     */
    @Override
    public String toString() {
        return "EventDate{" +
                "isStart=" + isStart +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", normToken='" + normToken + '\'' +
                ", stag=" + stag +
                ", stagValue='" + stagValue + '\'' +
                '}';
    }
}
