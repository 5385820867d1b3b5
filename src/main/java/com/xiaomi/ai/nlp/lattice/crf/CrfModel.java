/*
 * Loads a CRF model from a line-based text stream and scores labels at token positions by summing
 * the weights of matching features. Bracketed section headers switch how the following lines are
 * parsed: global settings, label names, templates, and two weight sections that both fill one
 * shared weight map. loadModel must run before either calcCost overload, since both read the
 * templates and weights it fills. The unigram overload scores one label at a position. The bigram
 * overload scores a transition from a previous label, and both build their keys from
 * CrfSample.extractFeature output plus a label suffix.
 */
package com.xiaomi.ai.nlp.lattice.crf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CrfModel {

    private int xSize = 0;  // 观测变量特征数量
    private ArrayList<CrfTemplate> unigramTempls = new ArrayList<>();
    private ArrayList<CrfTemplate> bigramTempls = new ArrayList<>();
    private ArrayList<String> yNames = new ArrayList<>(); // 状态标签
    /**
     * Unigram and bigram weights share this map and differ only by key suffix: unigram keys end in
     * " label" and bigram keys in " prev/cur". A repeated key keeps the weight read last.
     */
    private Map<String, Double> featureWeights = new HashMap<>(); // 特征权重

    /**
     * Only a line starting with "xsize:" is acted on; other lines in the global section are
     * ignored. The limit of 2 keeps any later colons in the value, so "xsize: 3" gives 3 after
     * trimming.
     */
    private void parseGlobal(String trimLine) {
        if (trimLine.startsWith("xsize:")) {
            String[] tmp = trimLine.split(":",2);
            try {
                xSize = Integer.parseInt(tmp[1].trim());
            } catch (NumberFormatException e) {
                throw new NumberFormatException("xsize is not int, error line:" + trimLine);
            }
        }
    }

    /**
     * A line must split into exactly key and weight on tabs, so "U00:a/b B\t0.5" stores key
     * "U00:a/b B" with 0.5. A key that itself holds a tab gives more than two columns and is
     * rejected.
     */
    private void parseSparsefeatures(String trimLine) {
        String[] tmp = trimLine.split("\t");

        if (tmp.length != 2) {
            throw new IllegalArgumentException("feature's weight cols not equal 2, error line:" + trimLine);
        }
        try {
            featureWeights.put(tmp[0], Double.parseDouble(tmp[1]));
        } catch (NumberFormatException e) {
            throw new NumberFormatException("feature has invalid weight, error line:" + trimLine);
        }
    }

    /**
     * Each unigram template is expanded at position t. A null expansion or a key absent from the
     * map adds nothing, so no templates or no matches yield 0. For example, an expansion "U01:abc"
     * with label "B" looks up "U01:abc B".
     */
    public double calcCost(CrfSample crfSample, int t, String yi) {
        double cost = 0d;
        for (CrfTemplate crfTemplate : unigramTempls) {
            String featureKeyPre = crfSample.extractFeature(crfTemplate, t);
            if (featureKeyPre == null) {
                continue;
            }
            String featureKey = featureKeyPre + " " + yi;   // 使用加入状态后的参数
            if (featureWeights.containsKey(featureKey)) {
                cost = cost + featureWeights.get(featureKey);
            }
        }

        return cost;
    }

    /**
     * 读取模型文件的内容，并根据内容填入相应的变量
     */
    public void loadModel(InputStream modelFile) throws IOException {
        // Decodes with the platform default charset, since no charset is given.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(modelFile));
        try {
            String line;
            // Starts empty, so a data line before any header falls to the default case and throws.
            String module="";
            while ((line = bufferedReader.readLine()) != null) {
                // The check is not trimmed, so a line of only spaces is treated as data for the
                // current section.
                if (line.equals("") || line.startsWith("#")) {
                    continue;
                }

                // 区块头决定后续行的解析方式
                if (line.startsWith("[global]:")) {
                    module = "global";
                    continue;
                } else if (line.startsWith("[y_names]:")) {
                    module = "y_names";
                    continue;
                } else if (line.startsWith("[template]:")) {
                    module = "template";
                    continue;
                } else if (line.startsWith("[u_features]:")) {
                    module = "u_features";
                    continue;
                } else if (line.startsWith("[b_features]:")) {
                    module = "b_features";
                    continue;
                }

                // Header lines only switch the section; any text after the header's colon is
                // dropped.
                switch (module) {
                    case "global":
                        parseGlobal(line);
                        break;
                    case "y_names":
                        yNames.add(line);
                        break;
                    case "template":
                        // Template lines starting with neither "U" nor "B" are silently skipped.
                        if (line.startsWith("U")) {
                            unigramTempls.add(new CrfTemplate(line));
                        }
                        if (line.startsWith("B")) {
                            bigramTempls.add(new CrfTemplate(line));
                        }
                        break;
                    case "u_features":
                    // Both weight sections parse the same way into the same map.
                    case "b_features":
                        parseSparsefeatures(line);
                        break;
                    default:
                        throw new IllegalArgumentException("file format error: " + line);
                }
            }
        } finally {
            // Closing the reader also closes the given stream, so callers cannot reuse it
            // afterwards.
            bufferedReader.close();
        }
    }

    /**
     * Same summation as the unigram overload, over bigram templates at position i, with the key
     * suffix " yi_1/yi". A template "B" with no colon expands to just "B", so with labels "O" then
     * "B-X" the key is "B O/B-X".
     */
    public double calcCost(CrfSample crfSample, String yi_1, int i, String yi) {
        double cost = 0d;
        for (CrfTemplate crfTemplate : bigramTempls) {
            String featureKeyPre = crfSample.extractFeature(crfTemplate, i);
            if (featureKeyPre == null) {
                continue;
            }
            String featureKey = featureKeyPre + " " + yi_1 + "/" + yi;
            if (featureWeights.containsKey(featureKey)) {
                cost = cost + featureWeights.get(featureKey);
            }
        }

        return cost;
    }

    /**
     * Returns the live map, so changes made through it alter later scores.
     */
    public Map<String, Double> getWeights() {
        return featureWeights;
    }

}
