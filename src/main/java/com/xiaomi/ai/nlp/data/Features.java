package com.xiaomi.ai.nlp.data;

import com.xiaomi.ai.nlp.utils.HashIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * features of sample
 */
public class Features {
    private List<Feature> features;

    public Features() {
        features = new ArrayList<>();
    }

    /**
     * Method addFeature.
     * <p>
     * parse feature to <index, value>; values of features with the same index are summed
     *
     * @param feature     feature.
     * @param stringIndex .
     */
    public void addFeature(String feature, HashIndex stringIndex) {
        // Linear scan keeps first-occurrence order. "a:1" then "a:2.5" leave a single entry for a
        // with value 3.5.
        Feature item = new Feature();
        item.parse(feature, stringIndex);
        for (int i = 0; i < features.size(); i++) {
            if (features.get(i).fid() == item.fid()) {
                double newVal = features.get(i).fval();
                newVal += item.fval();
                features.get(i).setFval(newVal);
                return;
            }
        }
        features.add(item);
    }

    public List<Feature> features() {
        return features;
    }
}
