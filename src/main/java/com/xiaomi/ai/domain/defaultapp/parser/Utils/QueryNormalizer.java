/*
 * Normalizes a user query for matching. A query whose two halves are identical is collapsed first,
 * then the text is lowercased and spaces, punctuation, a fixed set of filler words and the token
 * "app" are removed.
 */
package com.xiaomi.ai.domain.defaultapp.parser.Utils;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class QueryNormalizer {
    /**
     * Alternatives are removed wherever they occur, including inside longer words, so "apple"
     * becomes "le".
     */
    public static final Pattern emptyPattern = Pattern.compile("( |\\p{P}|(哎呀|唉|嗯|呃|那|app))");
    public QueryNormalizer() {
    }
    public static String normalize(String query) {
        if (StringUtils.isEmpty(query)) {
            return query;
        } else {
            // Collapsing runs before punctuation removal, so "ab ab" (length 5) is not collapsed
            // and ends as "abab".
            query = removeDuplicate(query).toLowerCase();
            return emptyPattern.matcher(query).replaceAll("");
        }
    }

    /**
     * Collapses only even lengths of at least 4 with equal halves, comparing case-sensitively:
     * "abab" gives "ab", while "aa" and "abc" are unchanged.
     */
    public static String removeDuplicate(String query) {
        int len = query.length();
        boolean needRemove = false;
        if (len >= 4 && len % 2 == 0) {
            needRemove = query.substring(0, len / 2).equals(query.substring(len / 2, len));
        }

        return needRemove ? query.substring(0, len / 2) : query;
    }
}
