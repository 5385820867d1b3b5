package com.xiaomi.ai.nlp.lm.data;

import com.xiaomi.ai.nlp.lm.util.Pair;

/** One line of an ARPA model: the n-gram, its log10 probability and its back-off weight. */
public class NgramInfo implements Comparable<NgramInfo> {
    private final String ngram;
    private final Pair<Float, Float> logProb;
    private final float logBow;

    public NgramInfo(String ngram, Pair<Float, Float> logProb, float logBow) {
        this.ngram = ngram;
        this.logProb = logProb;
        this.logBow = logBow;
    }

    public String getNgram() {
        return ngram;
    }

    public Pair<Float, Float> getLogProb() {
        return logProb;
    }

    public float getLogBow() {
        return logBow;
    }

    @Override
    public int compareTo(NgramInfo o) {
        return ngram.compareTo(o.ngram);
    }
}
