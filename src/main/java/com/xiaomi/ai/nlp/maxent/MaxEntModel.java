/*
 * Loads a linear multiclass model from a text stream and scores lists of feature names with it.
 * loadModel must run first: it fills both indexes, the weight array (feature index times label
 * count plus label index), and the label list that eval passes to MLMath.softmax. predict takes
 * the argmax of eval's scores and maps that position back to a label name through the label index.
 */
package com.xiaomi.ai.nlp.maxent;

import com.xiaomi.ai.nlp.data.Feature;
import com.xiaomi.ai.nlp.utils.HashIndex;
import com.xiaomi.ai.nlp.utils.MLMath;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MaxEntModel {
    private HashIndex labelIndex;
    private HashIndex featureIndex;
    private double[] weights;
    private int[] labels;

    public MaxEntModel() {
        this.labelIndex = new HashIndex();
        this.featureIndex = new HashIndex();
        this.weights = null;
        this.labels = null;
    }

    public double[] getWeights(){
        return weights;
    }

    /**
     * Names absent from the feature index are dropped; each kept name gets value 1.0 through
     * Feature.parse of the name:value form.
     */
    public double[] eval(ArrayList<String> fl) {
        ArrayList<Feature> feats = new ArrayList<Feature>();
        for(String f: fl) {
            if(featureIndex.containsKey(f)){
                Feature feat = new Feature();
                feat.parse( f+":1.0", this.featureIndex);
                feats.add(feat);
            }
        }
        
        return eval(feats);
    }

    /**
     * Expected text layout: a line starting with 'Linear classifier' opens the section, and the
     * next line lists label names separated by whitespace. Each line after that is a feature name
     * followed by one weight per label, up to a line starting with 'Total:' or 'Prob:'. Lines
     * before the opening line or after the end marker are ignored.
     */
    public void loadModel(InputStream in) throws IOException {
        String[] labels = null;
        String statu = new String("");

        ArrayList<String> featValLines = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // '#' lines are tested before trimming; blank lines after trimming.
                if(line.trim().equals("") || line.startsWith("#")){
                    continue;
                }

                String cleanLine = line.trim();
                if(cleanLine.startsWith("Linear classifier")) {
                    statu = "label";
                    continue;
                } else if(cleanLine.startsWith("Total:") ||
                        cleanLine.startsWith("Prob:")) {
                    statu = "end";
                    continue;
                }

                if(statu.equals("label")) {
                    labels = cleanLine.split("\\s+");
                    statu = "feature";
                } else if(statu.equals("feature")) {
                    featValLines.add(cleanLine);
                }
            }
        } finally {
            br.close();
        }
        
        if(labels == null || featValLines.size() <= 0) {
            throw new IllegalArgumentException("maxentModel file format error");
        }

        weights = new double[labels.length*featValLines.size()];

        // Example: the label line 'A B' requires rows like 'f1 0.5 -0.2', which has three tokens;
        // any other token count throws.
        for(String line: featValLines) {
            String items[] = line.split("\\s+");
            if(items.length != (labels.length+1)) {
                throw new IllegalArgumentException("feature line length error: "+line);
            }

            String fname = items[0];
            for(int i = 1; i < items.length; ++i) {
                String labelName = labels[i-1];

                // weights holds rows times labels entries, so this index must stay below that
                // product.
                int w_indx = featureIndex.indexOf(fname)*labels.length;
                w_indx += labelIndex.indexOf(labelName);
                try { 
                    weights[w_indx] = Double.parseDouble(items[i]);
                } catch(NumberFormatException e) {
                    throw new NumberFormatException("feature has invalid weight, error line:"
                                                    +line);
                }
            }
        }

        // labels takes the label index's values in iteration order, the same way
        // LogConditionalLossFunction builds its own label list.
        this.labels = new int[labelIndex.size()];
        int n = 0;
        for(int i : this.labelIndex.getKeyToIndex().values()) {
            this.labels[n++] = i;
        }
    }

    public String predict(ArrayList<String> fl) {
        double[] s = eval(fl);
        int i = MLMath.argmax(s);
        return labelIndex.keyOf(i);
    }
    
    public double[] eval(List<Feature> feats) {
        return MLMath.softmax(weights, feats, labels);
    }
}
