/*
 * Counters of unexpected user input across turns: repeated identical questions, empty queries,
 * nonsense queries and out-of-domain queries. Each add method raises one counter by one; reset
 * zeroes all four, as the default constructor does. No upper limit is enforced here.
 */
package com.xiaomi.ai.dialog.common;

public class UnexpectedTimes
{
    /**
     * Number of times the same question was asked again.
     */
    private int sameAsk;//相同多次提问次数
    //所有类型的无效query
    private int empty;
    private int nonsense;
    private int outOfDomain;

    public UnexpectedTimes() {
        this.sameAsk = 0;
        this.empty = 0;
        this.nonsense = 0;
        this.outOfDomain = 0;
    }

    public void reset() {
        sameAsk = 0;
        empty = 0;
        nonsense = 0;
        outOfDomain = 0;
    }

    /**
     * Sets all four counters directly; negative values are accepted as given.
     */
    public UnexpectedTimes(int sameAsk, int empty, int nonsense, int outOfDomain) {
        this.sameAsk = sameAsk;
        this.empty = empty;
        this.nonsense = nonsense;
        this.outOfDomain = outOfDomain;
    }

    public void addEmpty() {
        ++empty;
    }

    public void addNonsense() {
        ++nonsense;
    }

    public void addOutOfDomain() {
        ++outOfDomain;
    }

    public void addSameAsk() {
        ++sameAsk;
    }

    public int getEmpty() {
        return empty;
    }

    public int getNonsense() {
        return nonsense;
    }

    public int getOutOfDomain() {
        return outOfDomain;
    }

    public int getSameAsk() {
        return sameAsk;
    }

    public void setEmpty(int empty) {
        this.empty = empty;
    }

    public void setNonsense(int nonsense) {
        this.nonsense = nonsense;
    }

    public void setOutOfDomain(int outOfDomain) {
        this.outOfDomain = outOfDomain;
    }

    public void setSameAsk(int sameAsk) {
        this.sameAsk = sameAsk;
    }
}
