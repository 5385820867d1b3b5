/*
 * Holds corpus n-gram counts by order along with corpus sizes for smoothing to read and fill.
 * getNgramCount looks a string up in the map for its own order, and getNgramTrie builds a token
 * trie over all orders once, storing each count in the log-probability slot. The list and maps
 * passed in are kept as given, so later changes by the caller show through.
 */
package com.xiaomi.ai.nlp.lm.data;

import com.xiaomi.ai.nlp.lm.core.ValueType;
import com.xiaomi.ai.nlp.lm.util.NgramHelper;

import java.util.List;
import java.util.Map;

/**
 * N-gram counts of a training corpus, per order (index = order, index 0 unused), and the scores
 * estimation fills in.
 */
public class NgramCorpusData {

    /** Counts and scores of one n-gram; -1000 marks a score not estimated. */
    public static class NgramInfo {
        private int count;
        private double logProb = -1000.0;
        private double logBow = -1000.0;
        private double gtProb = -1000.0;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public double getLogProb() {
            return logProb;
        }

        public void setLogProb(double logProb) {
            this.logProb = logProb;
        }

        public double getLogBow() {
            return logBow;
        }

        public void setLogBow(double logBow) {
            this.logBow = logBow;
        }

        public double getGtProb() {
            return gtProb;
        }

        public void setGtProb(double gtProb) {
            this.gtProb = gtProb;
        }
    }

    /**
     * A model of order 3 needs four maps, because getNgramCount reads index 3 for trigrams and
     * rejects any order at or above the list size.
     */
    private final List<Map<String, NgramInfo>> ngramInfos;
    private final int tokenSize;
    private final int vocabSize;
    private final int sentenceSize;
    private Trie ngramTrie;

    public NgramCorpusData(List<Map<String, NgramInfo>> ngramInfos, int tokenSize, int vocabSize, int sentenceSize) {
        this.ngramInfos = ngramInfos;
        this.tokenSize = tokenSize;
        this.vocabSize = vocabSize;
        this.sentenceSize = sentenceSize;
    }

    public List<Map<String, NgramInfo>> getNgramInfos() {
        return ngramInfos;
    }

    /** The n-gram's count in the corpus, 0 if unseen. */
    public int getNgramCount(String ngram) {
        int order = NgramHelper.getNgramLength(ngram);
        // Out-of-range orders count as unseen instead of throwing: with four maps, a 4-gram has
        // order 4 >= 4 and gives 0.
        if (order <= 0 || order >= ngramInfos.size()) {
            return 0;
        }
        NgramInfo info = ngramInfos.get(order).get(ngram);
        return info == null ? 0 : info.getCount();
    }

    public int getTokenSize() {
        return tokenSize;
    }

    public int getVocabSize() {
        return vocabSize;
    }

    public int getSentenceSize() {
        return sentenceSize;
    }

    /** A prefix index over every n-gram of every order, built on first use. */
    public Trie getNgramTrie() {
        // Built once and cached, so changes made to the maps after the first call do not reach the
        // trie.
        if (ngramTrie == null) {
            Trie trie = new Trie();
            for (Map<String, NgramInfo> infos : ngramInfos) {
                for (Map.Entry<String, NgramInfo> e : infos.entrySet()) {
                    // The count is stored as the LOGPROB value, so a node's log probability in
                    // this trie is a raw count, not a log probability.
                    trie.insert(NgramHelper.splitNgrams(e.getKey()), e.getValue().getCount(), ValueType.LOGPROB);
                }
            }
            ngramTrie = trie;
        }
        return ngramTrie;
    }
}
