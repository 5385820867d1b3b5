/*
 * Stores one sentence as a fixed-size grid of token columns and turns a CRF template into a
 * feature string for a given token. Tokens are appended in order with addToken until the capacity
 * given to the constructor is reached. extractFeature reads only the filled rows and puts boundary
 * markers in place of context rows before the first token or after the last.
 */
package com.xiaomi.ai.nlp.data;

import com.xiaomi.ai.nlp.utils.CrfTemplate;

/**
 * crf sample
 */
public class CrfSample {
    private static final int MAX_CONTEXT_SIZE = 8;
    /**
     * BOS[k] stands for the token k+1 places before the start, and EOS[k] for the token k+1 places
     * past the end.
     */
    private static final String[] BOS = {"_B-1", "_B-2", "_B-3", "_B-4", "_B-5", "_B-6", "_B-7", "_B-8"};
    private static final String[] EOS = {"_B+1", "_B+2", "_B+3", "_B+4", "_B+5", "_B+6", "_B+7", "_B+8"};
    private String[][] sentenceInfo;
    private int size = 0;

    /**
     * Constructor CrfSample.
     *
     * @param maxLength length
     * @param featureNum featureNum
     */
    public CrfSample(int maxLength, int featureNum) {
        sentenceInfo = new String[maxLength][featureNum];
    }

    /**
     * addToken in this sample
     *
     * @param lineInfo tab separated token info
     * @return result is ok
     */
    public boolean addToken(String lineInfo) {
        String[] tokenInfo = lineInfo.split("\t");
        return addToken(tokenInfo);
    }

    /**
     * extractFeature
     *
     * @param template template
     * @param position position
     * @return feature
     */
    public String extractFeature(CrfTemplate template, int position) {
        int[][] offsets = template.getOffsets();
        String templateName = template.getTemplateName();
        String[] feaIngrediant;
        int real_position, colPosition;
        String ingredient;

        // A template without offsets yields just its name, a feature that fires at every position.
        if (offsets == null) {
            return templateName;
        }
        feaIngrediant = new String[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            int rowOffset = offsets[i][0];
            int colOffset = offsets[i][1];
            real_position = position + rowOffset;

            // A single bad offset or position makes the whole feature null, never a partial one.
            if (rowOffset < -MAX_CONTEXT_SIZE
                || rowOffset > MAX_CONTEXT_SIZE
                || colOffset < 0
                || colOffset >= sentenceInfo[0].length
                || position < 0
                || position >= size) {
                return null;
            }

            // The checks above keep real_position between -8 and size+7, so both marker indexes
            // stay in 0..7. Position 0 with offset -2 gives -2, so the marker is BOS[1]. With size
            // 3, position 2 and offset +1 give 3, so the marker is EOS[0].
            if (real_position < 0) {
                ingredient = BOS[-real_position - 1];
            } else if (real_position >= size) {
                ingredient = EOS[real_position - size];
            } else {
                ingredient = sentenceInfo[real_position][colOffset];
            }
            feaIngrediant[i] = ingredient;
        }

        // The result is the name, a colon, then the ingredients joined by "/", e.g. "U05:the/cat".
        StringBuilder sb = new StringBuilder();

        sb.append(templateName).append(":");

        for (int i = 0; i < feaIngrediant.length; i++) {
            sb.append(feaIngrediant[i]);
            if (i < feaIngrediant.length - 1) {
                sb.append("/");
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sentenceInfo.length; i++) {
            for (int j = 0; j < sentenceInfo[i].length; j++) {
                sb.append(sentenceInfo[i][j]);
                if (j < sentenceInfo[i].length - 1) {
                    sb.append("/");
                }
            }
            if (i < sentenceInfo.length - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Returns false once the sample is full; a token whose column count differs from featureNum
     * throws instead.
     */
    public boolean addToken(String[] tokenInfo) {
        if (size == sentenceInfo.length) {
            return false;
        }
        if (tokenInfo.length != sentenceInfo[size].length) {
            throw new IllegalArgumentException(
                "tokenInfo length error, except length:" +
                    sentenceInfo[size].length +
                    ", but receive length:" +
                    tokenInfo.length);
        }
        System.arraycopy(tokenInfo, 0, sentenceInfo[size], 0, tokenInfo.length);
        size++;
        return true;
    }
}
