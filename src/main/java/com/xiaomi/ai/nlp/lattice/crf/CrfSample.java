/*
 * Holds one sentence as a fixed grid of token rows by feature columns, filled in order through
 * addToken, and expands a CrfTemplate's [row, col] offsets against it into a feature string.
 * Positions up to 8 before the start or after the last filled row map to fixed placeholder
 * strings. An offset further out, a bad column, or an out-of-range position makes extraction
 * return null, which CrfModel skips.
 */
package com.xiaomi.ai.nlp.lattice.crf;

public class CrfSample {

    /**
     * Matches the 8 entries of BOS and EOS, so every in-range offset has a placeholder.
     */
    private final static int MAX_CONTEXT_SIZE = 8;
    private static final String[] BOS = {"_B-1", "_B-2", "_B-3", "_B-4", "_B-5", "_B-6", "_B-7", "_B-8"};
    private static final String[] EOS = {"_B+1", "_B+2", "_B+3", "_B+4", "_B+5", "_B+6", "_B+7", "_B+8"};

    /**
     * Count of filled rows; only rows below this count are treated as sentence, even though the
     * grid may hold more.
     */
    private int size = 0;
    private String[][] sentenceInfo; // token * 表达方式个数N

    /**
     * The grid size is fixed here. Extraction with offset templates reads row 0 for the column
     * count, so tokenSize must be at least 1.
     */
    public CrfSample(int tokenSize, int featureSize) {
        sentenceInfo = new String[tokenSize][featureSize];
    }

    /**
     * 按制表符拆分后添加一个token
     * @throws IllegalArgumentException
     */
    public boolean addToken(String tokenInfoStr) {
        // String.split drops trailing empty fields, so a line ending in empty columns yields fewer
        // parts and hits the length check.
        return addToken(tokenInfoStr.split("\t"));
    }

    /**
     * 返回null，表示没有该特征
     * 提取失败的特征，直接返回null
     */
    public String extractFeature(CrfTemplate crfTemplate, int t) {
        int[][] offset = crfTemplate.getOffsets();
        String tpl = crfTemplate.getTemplateName();
        // A template without offsets is constant and returns the same name at every position.
        if (offset == null) {
            // 不为关注offset的形式则直接返回tpl string
            return tpl;
        }
        String[] features = new String[offset.length];

        // 提取成功，则由模板提取出特征占位符和特征值；提取失败则返回null，待外部进行处理
        for (int i = 0; i < offset.length; i++) {
            int row = offset[i][0];
            int col = offset[i][1];
            int curT = t + row;

            // All rows share one width, so row 0 gives the column count.
            int featureNum = sentenceInfo[0].length;
            if (row < -MAX_CONTEXT_SIZE
                    || row > MAX_CONTEXT_SIZE
                    || col < 0
                    || col >= featureNum
                    || t < 0
                    || t >= size) // 其它异常情况，全当成不可提取
            {
                return null;
            }

            // 越过句首或句尾时使用BOS/EOS占位
            if (curT < 0) {
                // curT -1 gives "_B-1" and curT -8 gives "_B-8".
                features[i] = BOS[-curT-1];
            } else if (curT >= size) {
                // Because t < size and row <= 8, curT - size is at most 7, so EOS index 0 to 7;
                // curT == size gives "_B+1".
                features[i] = EOS[curT-size];
            } else {
                features[i] = sentenceInfo[curT][col];
            }
        }

        // Example: template "U02" with offsets [-1,0] and [0,0], at t 0 with row 0 column 0 "a",
        // gives "U02:_B-1/a".
        StringBuilder feature = new StringBuilder(tpl + ":");
        for (int i = 0; i < features.length; i++) {
            feature.append(features[i]);
            if (i < features.length - 1) {
                feature.append("/");
            }
        }

        return feature.toString();
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        // Walks the whole capacity, so unfilled rows print as "null" cells.
        for (int i = 0; i < sentenceInfo.length; i++) {
            for (int j = 0; j < sentenceInfo[i].length; j++) {
                info.append(sentenceInfo[i][j]);
                if (j < sentenceInfo[i].length - 1) {
                    info.append("/");
                }
            }
            if (i < sentenceInfo.length - 1) {
                info.append(" ");
            }
        }

        return info.toString();
    }

    /**
     * A full grid returns false, but a wrong column count throws. The values are copied into the
     * row, so the caller may reuse its array.
     */
    public boolean addToken(String[] tokenInfos) {
        if (size == sentenceInfo.length) {
            return false;
        }
        if (tokenInfos.length != sentenceInfo[size].length) {
            throw new IllegalArgumentException("tokenInfo length error, except length:" + sentenceInfo[size].length + ", but receive length:" + tokenInfos.length);
        }

        System.arraycopy(tokenInfos, 0, sentenceInfo[size], 0, tokenInfos.length);
        size++;
        return true;
    }
}
