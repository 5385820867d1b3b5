/*
 * Helpers for n-gram keys stored as tokens joined by single spaces: building sliding-window keys
 * from a token list, counting and splitting tokens, and cutting off the first or last token.
 */
package com.xiaomi.ai.nlp.lm.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NgramHelper {
    /**
     * Joins tokens from begin up to, but not including, end with single spaces; an empty range
     * gives an empty string.
     */
    private static String concat(List<String> strings, int begin, int end) {
        String res = "";
        for (int i = begin; i < end; i++) {
            res += (i > begin ? " " : "") + strings.get(i);
        }
        return res;
    }

    // 输入为token列表，输出为对应的ngram
    public static List<String> extract(List<String> strings, int gramNum) {
        // One key per window of gramNum tokens: [a, b, c] with 2 gives "a b" and "b c". If gramNum
        // exceeds the list size, the result is empty.
        List<String> result = new ArrayList<>();
        for (int ngram_begin = 0; ngram_begin < strings.size() - gramNum + 1; ++ngram_begin) {
            result.add(concat(strings, ngram_begin, ngram_begin + gramNum));
        }
        return result;
    }

    public static int getNgramLength(String ngram) {
        if (ngram == null || ngram.isEmpty()) {
            throw new IllegalArgumentException("str is null or empty.");
        }
        // split drops trailing empty strings, so a trailing space adds no token, but a doubled
        // space adds an empty one.
        return ngram.split(" ").length;
    }

    public static List<String> splitNgrams(String str) {
        if (str == null || str.isEmpty()) {
            throw new IllegalArgumentException("str is null or empty.");
        }
        return new ArrayList<>(Arrays.asList(str.split(" ")));
    }

    // 只会去掉第一个空格
    public static String stripHeadGram(String ngram) {
        String[] token = ngram.split(" ");
        if (token.length < 2) {
            throw new IllegalArgumentException("ngram number must be greater than 2.");
        }
        // Removes the first token and the single space after it: "a b c" gives "b c". Single-token
        // input throws.
        String head_token = token[0] + " ";
        return ngram.substring(head_token.length());
    }

    public static String stripLastToken(String ngram) {
        String[] token = ngram.split(" ");
        if (token.length < 2) {
            throw new IllegalArgumentException("ngram number must be greater than 2.");
        }
        // Removes the final space and the last token: "a b c" gives "a b".
        String last_token = " " + token[token.length - 1];
        return ngram.substring(0, ngram.length() - last_token.length());
    }
}
