/*
 * Holds one sparse feature as an integer id from a HashIndex plus a numeric value, filled by parse
 * from "name:value" text. Equality compares ids only and ignores the value.
 */
package com.xiaomi.ai.nlp.data;

import com.xiaomi.ai.nlp.utils.HashIndex;

/**
 * feature
 */
public class Feature {
    private int fid;
    private double fval;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Feature feature = (Feature) o;

        return fid == feature.fid;
    }

    /**
     * Method parse.
     * <p>
     * parse "name:value" to fid (int index of name) and fval (double value)
     *
     * @param feature     feature.
     * @param stringIndex stringIndex.
     */
    public void parse(String feature, HashIndex stringIndex) {
        // Splitting on every colon means a name or value that contains ":" gives more than two
        // parts and is rejected.
        String[] colsTmp = feature.split(":");
        if (colsTmp.length != 2) {
            throw new IllegalArgumentException("feature delimiter error: " + feature);
        }
        try {
            // A NumberFormatException here is rethrown with the whole feature text in its message.
            fid = stringIndex.indexOf(colsTmp[0]);
            fval = Double.parseDouble(colsTmp[1]);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("feature value error: " + feature);
        }
    }

    public int fid() {
        return fid;
    }

    public double fval() {
        return fval;
    }

    public void setFid(int id) {
        this.fid = id;
    }

    public void setFval(double val) {
        this.fval = val;
    }

}
