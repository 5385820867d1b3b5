package com.xiaomi.ai.nlp.lm.smooth;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lm.data.NgramCorpusData;

import java.util.List;
import java.util.Map;

/** A smoothed n-gram model: estimated from counts or filled entry by entry, then queried. */
public interface BaseSmooth {

    void insert(List<String> ngrams, double logProb, double logBow);

    /** {"type": "ngram" | "backoff" | "unk", "score": log10 probability}. */
    JsonObject getNgramProb(List<String> ngrams);

    void estimate(NgramCorpusData corpusData);

    void createBackoffTrie(NgramCorpusData corpusData, Map<String, List<String>> expandSlots);
}
