/*
 * Collects samples parsed from text lines, mapping label and feature names to ids through two
 * caller-supplied HashIndex objects that it keeps for later lookup.
 */
package com.xiaomi.ai.nlp.data;

import com.xiaomi.ai.nlp.utils.HashIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * samples
 */
public class Samples {
    private HashIndex labelIndex;
    private HashIndex featureIndex;
    private List<Sample> samples;

    public Samples(HashIndex labelIndex, HashIndex featureIndex) {
        this.labelIndex = labelIndex;
        this.featureIndex = featureIndex;
        this.samples = new ArrayList<>();
    }

    /**
     * Method addSample.
     * <p>
     * parse one sample to index tag & feature
     * sample format:  tag featureString...
     *
     * @param sampleLine sampleLine.
     */
    public void addSample(String sampleLine) {
        // Everything from the first "#" to the line's end is dropped before splitting on runs of
        // whitespace.
        String newSampleLine = sampleLine.replaceFirst("#.*$", "");
        String[] lineCols = newSampleLine.split("\\s+");
        // At least one feature must follow the label, so "A" alone or a comment-only line throws.
        if (lineCols.length < 2) {
            throw new IllegalArgumentException("sample format error: " + sampleLine);
        }
        Sample sample = new Sample();
        sample.setLabel(lineCols[0], labelIndex);
        sample.setFeatures(lineCols, 1, featureIndex);
        samples.add(sample);
    }

    public HashIndex getFeatureIndex() {
        return featureIndex;
    }

    public HashIndex getLabelIndex() {
        return labelIndex;
    }

    /**
     * Returns the live list, in the order addSample was called.
     */
    public List<Sample> getSamples() {
        return samples;
    }
}
