/*
 * Turns a model score vector into a predicted category, one of its domains and a list of candidate
 * domain names. A static initializer reads the category labels and each category's domains from
 * arbitrator/model.conf once, when the class loads. It fills shared maps that give every domain a
 * numeric id. infer picks the best category score, then the best domain score within that
 * category. It resolves the winner to domain names through getDomains and falls back to
 * per-category or global defaults whenever a step fails.
 */
package com.xiaomi.ai.edge.arbitrator;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.xiaomi.ai.edge.answer.Domains;
import com.xiaomi.common.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelInfo {
    /**
     * Maps a domain id to its DomainLabel. The id is a score-vector index, so keys run from
     * categoryCnt to categoryCnt + domainCnt - 1.
     */
    protected static Map<Integer, DomainLabel> domainId2Info = new HashMap<>();
    /**
     * Fallback domain names keyed by the category constants below; getDomains matches a config
     * label against these keys by exact string.
     */
    protected static Map<String, List<String>> categoryDefaults = new HashMap<>();
    /**
     * Maps a category index (its position in model_labels) to the score-vector indices of its
     * domains, in config order.
     */
    protected static Map<Integer, List<Integer>> categoryId2domainIds = new HashMap<>();
    protected static final List<String> defaultLabels = Domains.domains();


    protected static final String Content = "Content";
    protected static final String Control = "Control";
    protected static final String Info = "Info";
    protected static final String InteractWithAi = "InteractWithAi";
    protected static final String LifeServices = "LifeServices";
    protected static final String Utilities = "Utilities";

    /**
     * categoryCnt + domainCnt is the only score length infer accepts.
     */
    private static int categoryCnt;
    private static int domainCnt;

    static {
        Config config = ConfigFactory.load("arbitrator/model.conf");
        List<String> labels = config.getStringList("model_labels");
        categoryCnt = labels.size();
        Config rootConf = config.getConfig("root");
        // domain ids follow right after the category ids in the score vector
        int domainId = categoryCnt;
        int categoryId = 0;
        // With model_labels [A, B], where A lists two domains and B one, A's domains get ids 2 and
        // 3, B's gets id 4, and infer expects 5 scores.
        for (String label: labels) {
            List<String> domains = rootConf.getStringList(label);
            List<Integer> domainIds = new ArrayList<>();
            for (String domain: domains) {
                domainIds.add(domainId);
                // The domain string is split on '#' into the list given to DomainLabel, so "a#b"
                // yields [a, b].
                domainId2Info.put(domainId, new DomainLabel(domainId, label, domain, Arrays.asList(domain.split("#"))));
                domainId++;
            }
            categoryId2domainIds.put(categoryId, domainIds);
            categoryId++;
        }
        domainCnt = domainId2Info.keySet().size();
        categoryDefaults.put(Content, Arrays.asList("music"));
        categoryDefaults.put(Control, Arrays.asList("soundboxControl", "smartAuto", "smartMiot", "smartApp"));
        categoryDefaults.put(Info, defaultLabels);
        categoryDefaults.put(InteractWithAi, defaultLabels);
        categoryDefaults.put(LifeServices, Arrays.asList("mapApp"));
        categoryDefaults.put(Utilities, Arrays.asList("alarm", "arith", "phonecall", "time", "translation"));
    }

    /**
     * A null label returns the same list object held in defaultLabels; otherwise the label's
     * category and domain list go to the filtering overload.
     */
    protected static List<String> getDomains(DomainLabel domain) {
        if (domain == null) {
            return defaultLabels;
        }
        return getDomains(domain.getCategory(), domain.getDomains());
    }



    public static Pair<DomainLabel, List<String>> infer(float[] scores) {
        // Any other length returns (null, defaultLabels) without reading the scores.
        if (scores.length != categoryCnt + domainCnt) {
            return new Pair<>(null, defaultLabels);
        }
        // 一级标签
        int domainMin = -1;
        float min = Float.NEGATIVE_INFINITY;
        // Strict > keeps the lowest index on ties; if every category score is NaN or negative
        // infinity, no category is picked.
        for (int i = 0; i < categoryCnt; i++) {
            if (scores[i] > min) {
                min = scores[i];
                domainMin = i;
            }
        }
        if (domainMin == -1) {
            return new Pair<>(null, defaultLabels);
        }
        // 二级标签
        int domain = -1;
        // Only the chosen category's domains compete; for example, category 0 with ids [2, 3] and
        // scores[2]=0.1, scores[3]=0.7 picks id 3.
        List<Integer> domains = categoryId2domainIds.get(domainMin);
        float max = Float.NEGATIVE_INFINITY;
        for (int i : domains) {
            float result =  scores[i];
            if (result > max) {
                domain = i;
                max = result;
            }
        }
        // Reached when the category has no domains, or when all of their scores are NaN or
        // negative infinity.
        if (domain == -1) {
            return new Pair<>(null, defaultLabels);
        }
        DomainLabel domainLabel = domainId2Info.get(domain);
        List<String> domainList = getDomains(domainLabel);

        return new Pair<>(domainLabel, domainList);
    }

    /**
     * Keeps, in order, the given domains that appear in Domains.domains(). A null list or no match
     * falls back to categoryDefaults for label, or to defaultLabels for a label that has no entry.
     * For example, label Utilities with [foo], where foo is undefined, yields the five Utilities
     * defaults. Fallback lists are not filtered.
     */
    protected static List<String> getDomains(String label, List<String> domains) {
        List<String> result = new ArrayList<>();
        if (domains != null) {
            List<String> domainsDefined = Domains.domains();
            for (String ds: domains) {
                if (domainsDefined.contains(ds)) {
                    result.add(ds);
                }
            }
        }
        if (result.isEmpty()) {
            result.addAll(categoryDefaults.getOrDefault(label, defaultLabels));
        }
        return result;
    }
}
