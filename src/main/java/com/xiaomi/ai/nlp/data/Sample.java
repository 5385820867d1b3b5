package com.xiaomi.ai.nlp.data;

import com.xiaomi.ai.nlp.utils.HashIndex;

/**
 * sample
 */
public class Sample {
    /**
     * Stays -1 until setLabel is called.
     */
    private int label = -1;
    private Features features = new Features();

    /**
     * Method setFeatures.
     * <p>
     * parse lineCols from startIndex on to features object
     *
     * @param lineCols    lineCols.
     * @param startIndex  startIndex.
     * @param stringIndex .
     */
    public void setFeatures(String[] lineCols, int startIndex, HashIndex stringIndex) {
        // Columns before startIndex, such as the label, are skipped, and each remaining column
        // must be "name:value".
        for (int i = startIndex; i < lineCols.length; i++) {
            features.addFeature(lineCols[i], stringIndex);
        }
    }

    public Features features() {
        return features;
    }

    public int label() {
        return label;
    }

    public void setLabel(String istr, HashIndex labelString) {
        this.label = labelString.indexOf(istr);
    }
}
