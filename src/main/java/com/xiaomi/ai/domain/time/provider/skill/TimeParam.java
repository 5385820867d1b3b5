/*
 * Carries what a skill wants to say and show: the spoken text, an optional display time and a flag
 * to skip the card. LeapSkill fills only the speech before handing the object to
 * GenerateInstruction.
 */
package com.xiaomi.ai.domain.time.provider.skill;

import org.joda.time.DateTime;

public class TimeParam {

    /**
     * Stays null unless a caller sets it.
     */
    private DateTime displayTime;
    //语音文本
    private String speak;
    //是否不需要卡片
    private boolean notNeedCard;

    @Override
    public String toString() {
        return "TimeParam{" +
                "displayTime=" + displayTime +
                ", speak='" + speak + '\'' +
                '}';
    }

    public DateTime getDisplayTime() {
        return displayTime;
    }

    public String getSpeak() {
        return speak;
    }

    public boolean isNotNeedCard() {
        return notNeedCard;
    }

    public void setDisplayTime(DateTime displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Returns this so the call can be chained, unlike the other setters, which return void.
     */
    public TimeParam setNotNeedCard(boolean notNeedCard) {
        this.notNeedCard = notNeedCard;
        return this;
    }

    public void setSpeak(String speak) {
        this.speak = speak;
    }

}
