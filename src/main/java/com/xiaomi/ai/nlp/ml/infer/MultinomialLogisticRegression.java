/*
 * Multiclass linear model with softmax output; load must run before infer. load parses lines of
 * the form "feature label:weight ...", checks every label against the caller's label set and
 * stores per-feature label weights. Only once the stream ends does it assign indices to the
 * labels, in the set's iteration order. infer sums feature value times weight into one score per
 * label index, turns the scores into probabilities through MLMath.logSumExp, and returns one
 * ProbInfo per label sorted by descending probability.
 */
package com.xiaomi.ai.nlp.ml.infer;

import com.xiaomi.ai.nlp.ml.base.MLMath;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultinomialLogisticRegression {
    /**
     * Maps a feature name to that feature's weights per label; a feature may carry weights for
     * only some labels.
     */
    private Map<String, LabelWeights> featureWeights = new HashMap();
    private Map<String, Integer> labelToIndex = new HashMap();
    /**
     * Inverse of labelToIndex, filled together with it at the end of load.
     */
    private Map<Integer, String> indexToLabel = new HashMap();

    private class LabelWeights {
        private Map<String, Double> weights;

        public LabelWeights() {
            this.weights = new HashMap();
        }

        public void put(String label, double weight) {
            this.weights.put(label, Double.valueOf(weight));
        }

        public Map<String, Double> weigths() {
            return this.weights;
        }
    }

    public static class ProbInfo implements Comparable<ProbInfo> {
        private String label;
        private double prob;

        @Override
        public int compareTo(ProbInfo o) {
            // Negated so that sorting puts the highest probability first.
            return -Double.compare(this.prob, o.prob);
        }

        public String getLabel() {
            return this.label;
        }

        public double getProb() {
            return this.prob;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setProb(double prob) {
            this.prob = prob;
        }
    }

    public List<ProbInfo> infer(Map<String, Double> features) {
        // Before any load both label maps are empty, so scores has length 0 and logSumExp fails on
        // its first element.
        int labelNum = this.labelToIndex.size();
        double[] scores = new double[labelNum];
        for (Map.Entry<String, Double> featureEntry : features.entrySet()) {
            // Features absent from the model are ignored; a label with no contributing weight
            // keeps score 0 and still gets a probability.
            if (this.featureWeights.containsKey(featureEntry.getKey())) {
                for (Map.Entry<String, Double> labelEntry : this.featureWeights.get(featureEntry.getKey()).weigths().entrySet()) {
                    if (this.labelToIndex.containsKey(labelEntry.getKey())) {
                        int index = this.labelToIndex.get(labelEntry.getKey()).intValue();
                        scores[index] = scores[index] + (featureEntry.getValue().doubleValue() * labelEntry.getValue().doubleValue());
                    } else {
                        throw new IllegalArgumentException("label set error, new label find: " + labelEntry.getKey());
                    }
                }
            }
        }
        // Softmax: each probability is exp(score minus the log of the summed exps); with scores
        // {0, 0}, sumLog is log 2 and each label gets 0.5.
        double sumLog = MLMath.logSumExp(scores);
        for (int i = 0; i < labelNum; i++) {
            scores[i] = Math.exp(scores[i] - sumLog);
        }
        ArrayList<ProbInfo> probInfos = new ArrayList<>();
        for (int i = 0; i < labelNum; i++) {
            ProbInfo probInfo = new ProbInfo();
            probInfo.label = this.indexToLabel.get(Integer.valueOf(i));
            probInfo.prob = scores[i];
            probInfos.add(probInfo);
        }
        // Collections.sort is stable, so equal probabilities keep their label-index order.
        Collections.sort(probInfos);
        return probInfos;
    }

    public void load(InputStream modelIs, Set<String> labelDict) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(modelIs));
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    String[] lineSplit = trimmed.split(" ");
                    // A line needs the feature name plus at least one label:weight token.
                    if (lineSplit.length >= 2) {
                        String feature = lineSplit[0];
                        LabelWeights labelWeights = new LabelWeights();
                        for (int i = 1; i < lineSplit.length; i++) {
                            // A token with no colon, or with more than one, fails the two-part
                            // check below.
                            String[] weightStr = lineSplit[i].split(":");
                            if (weightStr.length == 2) {
                                String label = weightStr[0];
                                if (labelDict.contains(label)) {
                                    try {
                                        labelWeights.put(label, Double.parseDouble(weightStr[1]));
                                    } catch (NumberFormatException e) {
                                        reader.close();
                                        throw new NumberFormatException("feature weight parse error: " + weightStr[1]);
                                    }
                                } else {
                                    reader.close();
                                    throw new IllegalArgumentException("label wasn't in label set: " + label);
                                }
                            } else {
                                reader.close();
                                throw new IllegalArgumentException("label weight format error: " + lineSplit[i]);
                            }
                        }
                        // A feature repeated on a later line replaces its earlier label weights
                        // entirely.
                        this.featureWeights.put(feature, labelWeights);
                    } else {
                        reader.close();
                        throw new IllegalArgumentException("feature weight not found: " + trimmed);
                    }
                }
            } else {
                reader.close();
                // Indices follow labelDict's iteration order, which for a HashSet is unspecified;
                // on a parse failure this step never runs, while lines already parsed stay in
                // featureWeights.
                int labelIndex = 0;
                Iterator<String> it = labelDict.iterator();
                while (it.hasNext()) {
                    String label2 = it.next();
                    this.labelToIndex.put(label2, Integer.valueOf(labelIndex));
                    this.indexToLabel.put(Integer.valueOf(labelIndex), label2);
                    labelIndex++;
                }
                return;
            }
        }
    }
}
