/*
 * Holds a linear-chain CRF model read from a sectioned text stream and uses it to score labels for
 * tokens. loadModel must run first: it fills the template lists, the label names and one shared
 * weight map keyed by feature strings. The calcCost overload with the position first sums unigram
 * weights for one label at one token. The overload with the label first sums bigram weights for a
 * pair of labels. Both build keys from CrfSample.extractFeature output plus label text.
 */
package com.xiaomi.ai.nlp.crf;

import com.xiaomi.ai.nlp.data.CrfSample;
import com.xiaomi.ai.nlp.utils.CrfTemplate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * crf model
 */
public class CrfModel {
    private int xSize = 0;
    private ArrayList<CrfTemplate> unigramTempls = new ArrayList<>();
    private ArrayList<CrfTemplate> bigramTempls = new ArrayList<>();
    private ArrayList<String> yNames = new ArrayList<>();
    /**
     * Unigram and bigram weights share this map; they stay apart only because unigram keys end in
     * " label" and bigram keys in " cur/next". A key read twice keeps the later weight.
     */
    private Map<String, Double> featureWeights = new HashMap<>();

    /**
     * Only lines starting "xsize:" are used, and other global lines are skipped. Splitting with
     * limit 2 keeps any later colons in the value, so "xsize: 3" gives 3 after trim, while
     * "xsize:abc" throws with the line in the message.
     */
    private void parseGlobal(String feature) {
        if (feature.startsWith("xsize:")) {
            String[] colsTmp = feature.split(":", 2);
            try {
                xSize = Integer.parseInt(colsTmp[1].trim());
            } catch (NumberFormatException e) {
                throw new NumberFormatException("xsize is not int, error line:" + feature);
            }
        }
    }

    private void parseSparsefeatures(String feature) {
        // A line needs exactly one tab: "U00:the B\t0.5" gives key "U00:the B" and weight 0.5.
        // Because split drops trailing empty strings, "key\t" has one column and is rejected.
        String[] colsTmp = feature.split("\t");
        if (colsTmp.length != 2) {
            throw new IllegalArgumentException("feature's weight cols not equal 2, error line:" + feature);
        }

        try {
            String featureIndex = colsTmp[0];
            double weight = Double.parseDouble(colsTmp[1]);
            featureWeights.put(featureIndex, weight);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("feature has invalid weight, error line:" + feature);
        }
    }

    /**
     * Method calcCost.
     * calc one state score
     *
     * @param sample    sample.
     * @param position  position.
     * @param yLineTerm yLineTerm.
     *
     * @return double
     */
    public double calcCost(CrfSample sample, int position, String yLineTerm) {
        String key;
        double iCost = 0.0;
        for (CrfTemplate unigramTempl : unigramTempls) {
            // A null key means the template cannot apply at this position, so that template adds
            // nothing to the sum.
            key = sample.extractFeature(unigramTempl, position);
            if (key != null) {
                // Feature "U00:the" and label "B" form the key "U00:the B"; a key absent from the
                // map adds 0.
                key = key + " " + yLineTerm;
                if (featureWeights.containsKey(key)) {
                    iCost += featureWeights.get(key);
                }
            }
        }
        return iCost;
    }

    /**
     * Method loadModel.
     * <p>
     * Load model from inputStream
     *
     * @param inputStream inputStream
     *
     * @throws IOException .
     */
    public void loadModel(InputStream inputStream) throws IOException {
        String line;
        // Stays empty until the first section header, so a data line before any header reaches the
        // default branch and throws.
        String section = "";
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            line = new String();
            while ((line = bufferedReader.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }
                if (line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[global]:")) {
                    section = "global";
                    continue;
                }
                if (line.startsWith("[y_names]:")) {
                    section = "y_names";
                    continue;
                }
                if (line.startsWith("[template]:")) {
                    section = "template";
                    continue;
                }
                if (line.startsWith("[u_features]:")) {
                    section = "u_features";
                    continue;
                }
                if (line.startsWith("[b_features]:")) {
                    section = "b_features";
                    continue;
                }

                switch (section) {
                    case "global":
                        parseGlobal(line);
                        break;
                    case "y_names":
                        yNames.add(line);
                        break;
                    case "template":
                        // A template line beginning with neither "U" nor "B" is dropped without
                        // error.
                        if (line.startsWith("U")) {
                            unigramTempls.add(new CrfTemplate(line));
                        }
                        if (line.startsWith("B")) {
                            bigramTempls.add(new CrfTemplate(line));
                        }
                        break;
                    case "u_features":
                        parseSparsefeatures(line);
                        break;
                    case "b_features":
                        parseSparsefeatures(line);
                        break;
                    default:
                        throw new IllegalArgumentException("file format error: " + line);
                }
            }
        } finally {
            // Closing the reader also closes the caller's stream, even when parsing throws.
            bufferedReader.close();
        }
    }

    /**
     * Method calcCost.
     * <p>
     * calc jump cost
     *
     * @param sample    sample.
     * @param yLineCurr yLineCurr.
     * @param position  position.
     * @param yLineNext yLineNext.
     *
     * @return double
     */
    public double calcCost(CrfSample sample, String yLineCurr, int position, String yLineNext) {
        String key;
        double jCost = 0.0;
        for (CrfTemplate bigramTempl : bigramTempls) {
            key = sample.extractFeature(bigramTempl, position);
            if (key != null) {
                // Feature "B00:the" with current label "B" and next label "I" gives the key
                // "B00:the B/I", the form a b_features line must use.
                key = key + " " + yLineCurr + "/" + yLineNext;
                if (featureWeights.containsKey(key)) {
                    jCost += featureWeights.get(key);
                }
            }
        }
        return jCost;
    }

    /**
     * Returns the live map, so changes a caller makes alter the weights that calcCost reads.
     */
    public Map<String, Double> getWeights() {
        return featureWeights;
    }
}
