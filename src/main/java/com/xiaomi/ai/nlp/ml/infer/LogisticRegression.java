/*
 * Binary logistic model: load fills a feature-to-weight map from text lines of the form "feature
 * weight", and infer returns the sigmoid of the weighted sum of the given feature values.
 */
package com.xiaomi.ai.nlp.ml.infer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LogisticRegression {
    private Map<String, Double> featureWeights = new HashMap();

    public double infer(Map<String, Double> features) {
        double sum = 0.0d;
        for (Map.Entry<String, Double> entry : features.entrySet()) {
            // Features with no loaded weight contribute 0.
            sum += entry.getValue().doubleValue() * (this.featureWeights.containsKey(entry.getKey()) ? this.featureWeights.get(entry.getKey()).doubleValue() : 0.0d);
        }
        // Sigmoid of the sum; an empty or fully unknown feature map gives sum 0 and probability
        // 0.5.
        return 1.0d / (Math.exp(-sum) + 1.0d);
    }

    public void load(InputStream modelIs) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(modelIs));
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    // Splitting on a single space means two spaces between fields yield an empty
                    // token and fail the two-field check.
                    String[] lineSplit = trimmed.split(" ");
                    String feature = lineSplit[0];
                    if (lineSplit.length == 2) {
                        try {
                            // A repeated feature keeps the last weight read, and repeated load
                            // calls add to the same map.
                            this.featureWeights.put(feature, Double.valueOf(Double.parseDouble(lineSplit[1])));
                        } catch (NumberFormatException e) {
                            reader.close();
                            throw new NumberFormatException("model file line format error: " + trimmed);
                        }
                    } else {
                        reader.close();
                        throw new IllegalArgumentException("model file line format error: " + trimmed);
                    }
                }
            } else {
                reader.close();
                return;
            }
        }
    }
}
