/*
 * Mutable result of one domain's parse, carrying score, probability and domain along with the
 * queries, timing, arbitration and waiting flags that callers set. Sorting puts the highest score
 * first and breaks ties by higher probability. Equality and hashing stay identity-based from
 * Object.
 */
package com.xiaomi.ai.edge.model;

import com.xiaomi.ai.edge.common.model.EdgeArbitrator;
import com.xiaomi.ai.edge.common.model.EdgeIntention;

public class Intention implements Comparable<Intention> {

    private double score;
    private double prob;
    private String domain;
    private long parseCost;
    private EdgeIntention originIntention;
    private String originQuery;
    private String realUseQuery;
    private String dialogStatus;

    private EdgeArbitrator.Result arbitratorResult;

    private boolean asrIsFullConfident;

    private boolean waitingOnline;
    private int waitingTimeout;

    /**
     * Starts with zero score and probability and an empty domain, so an unset intention sorts
     * after any intention with a positive score.
     */
    public Intention() {
        this.score = 0;
        this.prob = 0;
        this.domain = "";
    }

    /**
     * Copies score, probability and domain from the given intention and keeps a reference to it;
     * null leaves every field unchanged.
     */
    public void setOriginIntention(EdgeIntention i) {
        if (i == null) {
            return;
        }
        this.score = i.getScore();
        this.prob = i.getProb();
        this.domain = i.getDomain();
        this.originIntention = i;
    }

    @Override
    public String toString() {
        return "Intention{"
                + "score=" + score
                + ", domain='" + domain + '\''
                + '}';
    }

    /**
     * Defers to Object, so two intentions are equal only when they are the same instance, even
     * when compareTo returns 0.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Example: scores 0.9 and 0.7 put the 0.9 intention first; equal scores of 0.8 with
     * probabilities 0.6 and 0.4 put the 0.6 one first. Double.compare ranks NaN above every
     * number, so a NaN score sorts first.
     */
    public int compareTo(Intention another) {
        int res = Double.compare(another.getScore(), this.score);
        if (res == 0) {
            return Double.compare(another.getProb(), this.prob);
        } else {
            return res;
        }
    }

    public EdgeArbitrator.Result getArbitratorResult() {
        return arbitratorResult;
    }

    public String getDialogStatus() {
        return dialogStatus;
    }

    public String getDomain() {
        return domain;
    }

    public EdgeIntention getOriginIntention() {
        return originIntention;
    }

    public String getOriginQuery() {
        return originQuery;
    }

    public long getParseCost() {
        return parseCost;
    }

    public double getProb() {
        return prob;
    }

    public String getRealUseQuery() {
        return realUseQuery;
    }

    public double getScore() {
        return score;
    }

    public boolean isAsrIsFullConfident() {
        return asrIsFullConfident;
    }

    public boolean isWaitingOnline() {
        return waitingOnline;
    }

    public int getWaitingTimeout() {
        return waitingTimeout;
    }

    public void setArbitratorResult(EdgeArbitrator.Result arbitratorResult) {
        this.arbitratorResult = arbitratorResult;
    }

    public void setAsrIsFullConfident(boolean asrIsFullConfident) {
        this.asrIsFullConfident = asrIsFullConfident;
    }

    public void setDialogStatus(String dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setOriginQuery(String originQuery) {
        this.originQuery = originQuery;
    }

    public void setParseCost(long parseCost) {
        this.parseCost = parseCost;
    }

    public void setProb(double prob) {
        this.prob = prob;
    }

    public void setRealUseQuery(String realUseQuery) {
        this.realUseQuery = realUseQuery;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setWaitingOnline(boolean waitingOnline) {
        this.waitingOnline = waitingOnline;
    }

    public void setWaitingTimeout(int waitingTimeout) {
        this.waitingTimeout = waitingTimeout;
    }
}
