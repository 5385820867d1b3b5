/*
 * Estimates a Katz back-off n-gram model from corpus counts and serves it from a trie. estimate
 * must run its four steps in order: count-of-counts per order, Good-Turing discount ratios built
 * from them, discounted probabilities written into each NgramInfo, then back-off weights that read
 * those probabilities. createBackoffTrie copies the resulting log values into a Trie under
 * reversed token keys and expands class tokens into their member words. getNgramProb queries that
 * trie, and insert adds single n-grams to it, creating it on first use.
 */
package com.xiaomi.ai.nlp.lm.smooth;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lm.core.ValueType;
import com.xiaomi.ai.nlp.lm.data.NgramCorpusData;
import com.xiaomi.ai.nlp.lm.data.NgramCorpusData.NgramInfo;
import com.xiaomi.ai.nlp.lm.data.Trie;
import com.xiaomi.ai.nlp.lm.util.Constant;
import com.xiaomi.ai.nlp.lm.util.NgramHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KatzBackoff implements BaseSmooth {
    /**
     * Indexed by n-gram order, with index 0 unused; counts above the max for an order are left
     * undiscounted and counts below the min are dropped. The constructor reads indexes 1..order,
     * so an order above 9 throws ArrayIndexOutOfBoundsException.
     */
    private int[] orderGtMax = new int[]{5, 1, 7, 7, 7, 7, 7, 7, 7, 7};       // gram1 to gram9
    private int[] orderGtMin = new int[]{1, 1, 1, 2, 2, 2, 2, 2, 2, 2};

    private int order;
    private int[] gtMins;
    private int[] gtMaxes;
    private double[][] gtDiscounts;

    private int[][] countOfCounts;
    private Trie backoffTrie;

    public KatzBackoff(int order) {
        // The second dimension of 9 holds counts 0..8; the largest index read is gtMax+1 = 8.
        gtDiscounts = new double[order + 1][9];
        gtMaxes = new int[order + 1];
        gtMins = new int[order + 1];
        gtMaxes[0] = gtMins[0] = 0;      // 从1开始

        for (int i = 1; i <= order; i++) {
            gtMaxes[i] = orderGtMax[i];
            gtMins[i] = orderGtMin[i];
        }

        this.order = order;
    }

    // 计算最大似然概率
    private double computeMLProb(String ngram, int corpusWdcount, NgramCorpusData corpusData, boolean isBigramCondition) {
        // Unigrams divide by the corpus token total, and longer n-grams divide by the count of the
        // n-gram without its last token. The adjusted variant adds 1 to that denominator: count 3
        // after a prefix seen 3 times gives 1.0, or 0.75 adjusted.
        int ngramCnt = corpusData.getNgramCount(ngram);
        int preNgramCnt = 0;
        int orderNum = NgramHelper.getNgramLength(ngram);
        if (orderNum == 1) {
            return (ngramCnt * 1.0) / corpusWdcount;
        } else {
            preNgramCnt = corpusData.getNgramCount(NgramHelper.stripLastToken(ngram));
            if (isBigramCondition) {
                return (ngramCnt * 1.0) / (preNgramCnt + 1);
            } else {
                return (ngramCnt * 1.0) / preNgramCnt;
            }
        }
    }

    // 用gt概率计算discount
    private double getDiscount(int ngramOrder, int cggt) {
        // A count of 0 or less and counts above gtMax keep full mass (1.0). Counts below gtMin
        // return 0.0, which computeGtProb treats as dropping the n-gram. For bigrams min and max
        // are both 1 unless computeGtDiscount lowers the max, so only singletons get a table
        // ratio.
        if (cggt <= 0)
            return 1.0;
        else if (cggt < gtMins[ngramOrder]) {
            return 0.0;
        } else if (cggt > gtMaxes[ngramOrder]) {
            return 1.0;
        } else {
            return gtDiscounts[ngramOrder][cggt];
        }
    }

    private void insertBackoffTrie(Trie backoffTrie, List<String> ngrams, NgramInfo ngramInfo) {
        // Entries whose log probability is infinite, exactly 0.0 or -1000 are left out of the trie
        // entirely.
        if (!Double.isInfinite(ngramInfo.getLogProb()) && ngramInfo.getLogProb() != 0.0 && ngramInfo.getLogProb() != -1000.0) {
            List<String> trieKey = new ArrayList<>(ngrams);
            // The trie key is a reversed copy, so the caller's list is untouched.
            Collections.reverse(trieKey);
            // Must come before insertLogProb, which appends to this same key list through its
            // sub-list view.
            insertLogBow(trieKey, ngramInfo.getLogBow(), backoffTrie);
            insertLogProb(trieKey, ngramInfo.getLogProb(), backoffTrie);
        }
    }

    private void insertLogBow(List<String> ngrams, double logBow, Trie backoffTrie) {
        // Back-off weights are stored only for orders below the model order, and only when they
        // are negative and not the -1000 value.
        if (ngrams.size() != order && logBow < 0 && Math.abs(logBow - (-1000)) > 0.001) {
            backoffTrie.insert(ngrams, logBow, ValueType.LOGBOW);
        }
    }

    private void insertLogProb(List<String> ngrams, double logProb, Trie backoffTrie) {
        // 需要注意这种处理dump txt对第一个token要delay的处理逻辑
        // 为了获取word的语言模型得分，需要处理
        if (ngrams.size() > 1) {
            // Rotates the first key token to the end: the reversed key [c, b, a] for "a b c"
            // becomes [b, a, c], so the scored word sits after its reversed history.
            String word = ngrams.get(0);
            ngrams = ngrams.subList(1, ngrams.size());
            ngrams.add(word);
        }
        backoffTrie.insert(ngrams, logProb, ValueType.LOGPROB);
    }


    /**
     * Numerator is 1 minus the GT probabilities of every extension of this n-gram one order up;
     * denominator is 1 minus the GT probabilities of those extensions with their first token
     * removed. Example: extensions 0.3 and 0.2 give 0.5, and lower forms 0.4 and 0.1 give 0.5, so
     * logBow is log10(1) = 0.
     */
    void computeBow(NgramCorpusData corpusData) {
        List<Map<String, NgramInfo>> ngramInfo = corpusData.getNgramInfos();
        Trie ngramTrie = corpusData.getNgramTrie();

        // Skips index 0 and the highest order, which has no extensions to sum over.
        for (int i = 1; i < ngramInfo.size() - 1; ++i) {
            for (Map.Entry<String, NgramInfo> entry : ngramInfo.get(i).entrySet()) {
                String token = entry.getKey();
                List<String> ngrams = NgramHelper.splitNgrams(token);
                List<String> ngramSuffixes = ngramTrie.searchSamePrefixNgram(ngrams);

                double ngramGt = 1.0;
                for (String ngramSuffix : ngramSuffixes) {
                    // Every n-gram the trie returns must be in the next order's map; otherwise get
                    // returns null and this line throws.
                    double gt_score = ngramInfo.get(i + 1).get(ngramSuffix).getGtProb();
                    if (gt_score == -1000.0f) {
                        continue;
                    }
                    ngramGt -= gt_score;
                }

                // No extension contributed mass, so the entry keeps whatever back-off weight it
                // already had.
                if (1.0 == ngramGt) continue;
                double ngramLowerGt = 1.0;
                List<String> ngramSuffixesLower = new ArrayList<>();
                for (String ngramSuffix : ngramSuffixes) {
                    ngramSuffixesLower.add(NgramHelper.stripHeadGram(ngramSuffix));
                }
                for (String ngramLowerSuffix : ngramSuffixesLower) {
                    double lower_gt_score = ngramInfo.get(i).get(ngramLowerSuffix).getGtProb();
                    if (lower_gt_score == -1000.0f) continue;
                    ngramLowerGt -= lower_gt_score;
                }
                entry.getValue().setLogBow(Math.log10(ngramGt / ngramLowerGt));
            }

        }
    }

    // 计算减值个数
    void computeCountOfCounts(NgramCorpusData corpusData) {
        // Rows are orders and columns are counts 0..8; n-grams seen 9 or more times are not
        // tallied. The loop below takes one row per map in getNgramInfos, so that list may hold at
        // most order+1 maps.
        int[][] countOfCounts = new int[order + 1][9];
        for (int i = 0; i < countOfCounts.length; i++) {
            for (int j = 0; j < countOfCounts[i].length; j++) {
                countOfCounts[i][j] = 0;
            }
        }

        // 获取n-gram的字典
        for (int i = 1; i < corpusData.getNgramInfos().size(); ++i) {
            // 同阶数的key 包含相同数量的空格
            for (Map.Entry<String, NgramInfo> entry : corpusData.getNgramInfos().get(i).entrySet()) {
                int ngramCount = entry.getValue().getCount();
                if (ngramCount < 9)
                    countOfCounts[i][ngramCount]++;
            }
        }
        this.countOfCounts = countOfCounts;
    }

    // Katz Backoff减值
    void computeGtDiscount() {
        // Needs countOfCounts from computeCountOfCounts. Example for one order with gtMax 5,
        // n1=100, n2=40, n6=5: a = 6*5/100 = 0.3, and for count 1 the ratio 2*40/(1*100) = 0.8
        // gives (0.8-0.3)/(1-0.3) ≈ 0.714.
        for (int i = 1; i <= order; i++) { // i为gram
            // 特殊情况处理
            if (countOfCounts[i][1] == 0) {
                // Without singletons a cannot be computed, so this order gets no discounting.
                gtMaxes[i] = 0;
            }

            while (gtMaxes[i] > 0 && countOfCounts[i][gtMaxes[i] + 1] == 0) gtMaxes[i]--;
            // The loop above shrinks gtMax until some n-gram has count gtMax+1, so a has a nonzero
            // n(k+1).
            if (gtMaxes[i] > 0) {
                // a=k+1c'{k+1}/c'{1}
                double a = ((gtMaxes[i] + 1) * countOfCounts[i][gtMaxes[i] + 1] * 1.0) / countOfCounts[i][1];

                for (int j = 1; j <= gtMaxes[i]; j++) {
                    // (i+1)*countOfCounts[i+1]/(i*countOfCounts[i])
                    Double r;
                    // No n-gram has count j, so 1.0 is stored.
                    if (0 == countOfCounts[i][j])
                        r = Double.valueOf(1.0);
                    else {
                        double sWord = ((j + 1) * countOfCounts[i][j + 1] * 1.0) /
                                (j * countOfCounts[i][j] * 1.0);
                        r = (sWord - a) / (1 - a);

                        // Ratios above 1, infinite, or at or below the epsilon fall back to 1.0,
                        // meaning no discount for that count.
                        if (sWord > 1.0 || r.isInfinite() || r <= Constant.PROB_EPSILON) {
                            r = Double.valueOf(1.0);
                        }
                    }
                    gtDiscounts[i][j] = r;
                }
            }
        }
    }

    void computeGtProb(NgramCorpusData corpusData) {
        List<Map<String, NgramInfo>> ngramInfo = corpusData.getNgramInfos();
        int numOfToken = corpusData.getTokenSize();

        // Index 0 of the list is skipped because orders start at 1.
        for (int i = 1; i < ngramInfo.size(); ++i) {// gram
            for (Map.Entry<String, NgramInfo> entry : ngramInfo.get(i).entrySet()) {
                // 对于unigram中<unk>处理
                if (i == 1 && entry.getKey().equals("<unk>")) {
                    // The unigram <unk> gets a fixed log probability of -40 and no GT probability.
                    entry.getValue().setLogProb(-40.0f);
                    continue;
                }
                double gtProbMax = computeGtProb(entry.getKey(), corpusData, i, numOfToken);
                // MIN_VALUE means the count fell below gtMin, and the entry's probability fields
                // are not set here.
                if (gtProbMax == Double.MIN_VALUE) continue;

                entry.getValue().setGtProb(gtProbMax);
                double gtLogProb = Math.log10(gtProbMax);
                entry.getValue().setLogProb(gtLogProb);
            }
        }
    }


    @Override
    public void createBackoffTrie(NgramCorpusData corpusData, Map<String, List<String>> spaceMapToken) {
        // Builds a fresh trie and assigns it to the field only at the end.
        Trie backoffTrie = new Trie();
        List<Map<String, NgramInfo>> ngramInfo = corpusData.getNgramInfos();

        for (int i = 1; i < corpusData.getNgramInfos().size(); ++i) {
            for (Map.Entry<String, NgramInfo> entry : ngramInfo.get(i).entrySet()) {
                List<String> ngrams = NgramHelper.splitNgrams(entry.getKey());
                insertBackoffTrie(backoffTrie, ngrams, entry.getValue());

                // For each class in spaceMapToken whose token "<any>/class" appears in the n-gram,
                // also inserts one copy per member word with "<any>/word" in its place, sharing
                // the class n-gram's values. Because ngrams is reassigned here, later classes are
                // tested against the last substituted copy.
                for (Map.Entry<String, List<String>> infoWordClass : spaceMapToken.entrySet()) {
                    String tokenClass = "<any>/" + infoWordClass.getKey();
                    if (ngrams.contains(tokenClass)) {
                        for (String word : infoWordClass.getValue()) {
                            ngrams = NgramHelper.splitNgrams(entry.getKey().replace(tokenClass, "<any>/" + word));
                            insertBackoffTrie(backoffTrie, ngrams, entry.getValue());
                        }
                    }
                }
            }
        }
        // <unk> is always present as a unigram with log probability -40.
        backoffTrie.insert(Arrays.asList("<unk>"), -40.0f, ValueType.LOGPROB);
        this.backoffTrie = backoffTrie;
    }


    @Override
    public void estimate(NgramCorpusData trainCorpus) {
        // Each step reads what the previous one wrote: discounts need count-of-counts,
        // probabilities need discounts, and back-off weights need GT probabilities.
        computeCountOfCounts(trainCorpus);
        computeGtDiscount();
        computeGtProb(trainCorpus);
        computeBow(trainCorpus);
    }

    @Override
    public JsonObject getNgramProb(List<String> ngrams) {
        // backoffTrie is set only by createBackoffTrie or insert, and is null before either runs.
        return backoffTrie.backoffSearch(ngrams);
    }

    @Override
    public void insert(List<String> ngrams, double logProb, double logBow) {
        // Creates the trie on first use, checking again inside a block synchronized on the class.
        if (backoffTrie == null) {
            synchronized (KatzBackoff.class) {
                if (backoffTrie == null) {
                    backoffTrie = new Trie();
                }
            }
        }

        // 补齐低阶ngram
        NgramInfo ngramInfo = new NgramInfo();
        ngramInfo.setLogProb(-40.0f);
        ngramInfo.setLogBow(0.0f);
        // Fills every proper suffix, shortest first: for [a, b, c] it handles [c] then [b, c].
        // Each gets the score the trie already gives it, or -40 if it is unknown, and back-off 0,
        // which insertLogBow does not store.
        for (int ngram_i = 1; ngram_i < ngrams.size(); ngram_i++) {
            List<String> subNgram = new ArrayList<>(ngrams.subList(ngrams.size() - ngram_i, ngrams.size()));
            JsonObject subNgramInfo = backoffTrie.backoffSearch(new ArrayList<>(subNgram));
            if (subNgramInfo.get("type").getAsString().equals("unk")) {
                ngramInfo.setLogProb(-40.0f);
                insertBackoffTrie(backoffTrie, subNgram, ngramInfo);
            } else {
                ngramInfo.setLogProb((double) subNgramInfo.get("score").getAsDouble());
                insertBackoffTrie(backoffTrie, subNgram, ngramInfo);
            }
        }

        ngramInfo.setLogProb(logProb);
        ngramInfo.setLogBow(logBow);
        // Finally inserts the full n-gram with the caller's values.
        insertBackoffTrie(backoffTrie, ngrams, ngramInfo);
    }


    private double computeGtProb(String ngram, NgramCorpusData corpusData, int ngramOrder, int corpusWdcount) {
        // Discounted probability is the ML probability times the getDiscount ratio. If that
        // reaches 1 - epsilon it is recomputed with the +1 denominator: a bigram with count 3
        // after a prefix seen 3 times has ratio 1.0 because 3 exceeds gtMax, so 1.0 becomes 0.75.
        double probMax = computeMLProb(ngram, corpusWdcount, corpusData, false);

        int ngramCnt = corpusData.getNgramCount(ngram);
        double discount = getDiscount(ngramOrder, ngramCnt);
        if (discount == 0.0) {
            // Double.MIN_VALUE is the sentinel the caller checks to skip this n-gram.
            return Double.MIN_VALUE;
        }

        double scorePrecise = probMax * discount;
        if (scorePrecise > (1.0 - Constant.PROB_EPSILON)) {// clamp
            probMax = computeMLProb(ngram, corpusWdcount, corpusData, true);
            return probMax * discount;
        }

        return scorePrecise;
    }

    public Trie getBackoffTrie() {
        return this.backoffTrie;
    }

    /**
     * This getter and the next return the internal arrays, not copies.
     */
    public int[][] getCountOfCounts() {
        return this.countOfCounts;
    }

    public double[][] getGtDiscounts() {
        return this.gtDiscounts;
    }
}
