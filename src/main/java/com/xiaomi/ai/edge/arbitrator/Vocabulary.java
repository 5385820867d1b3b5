/*
 * Maps tokens to integer ids from a one-token-per-line vocabulary stream and encodes text into
 * fixed-length id and mask arrays. newVocab builds the instance; encode then looks up one token
 * per character, wrapped in [CLS] and [SEP].
 */
package com.xiaomi.ai.edge.arbitrator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Vocabulary {

    protected Map<String, Integer> token2Id = new HashMap<>();
    protected Map<Integer, String> id2Token = new HashMap<>();
    public static final String PAD = "[PAD]";
    public static final String CLS = "[CLS]";
    public static final String SEP = "[SEP]";
    public static final String UNK = "[UNK]";
    public static final String EPS = "[EPS]";

    /**
     * Each trimmed line gets its zero-based line number as id. A repeated token keeps the later id
     * in token2Id, while id2Token keeps both ids. Closing the reader on return also closes the
     * stream.
     */
    public static Vocabulary newVocab(InputStream input) throws IOException {
        Vocabulary vocabulary = new Vocabulary();
        int i = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                vocabulary.token2Id.put(line, i);
                vocabulary.id2Token.put(i, line);
                i++;
            }
        }
        return vocabulary;
    }

    /**
     * Needs seqLen of at least 2. Text beyond seqLen - 2 chars is dropped. For example, "abc" with
     * seqLen 8 gives [CLS, a, b, c, SEP, 0, 0, 0] and mask [1,1,1,1,1,0,0,0]; padding uses the
     * literal id 0.
     */
    ModelInput encode(String text, int seqLen) {
        int[] inputIds = new int[seqLen];
        inputIds[0] = getTokenId(CLS);
        int maxLen = Math.min(text.length(), seqLen - 2);
        int i = 1;
        for (int j = 0; j < maxLen; j++) {
            // One token per char value, so a character missing from the vocabulary maps to the
            // [UNK] id.
            inputIds[i++] = getTokenId(String.valueOf(text.charAt(j)));
        }
        inputIds[i++] = getTokenId(SEP);
        int[] attentionMask = new int[seqLen];
        for (int j = 0; j < Math.min(i, seqLen); j++) {
            attentionMask[j] = 1;
        }
        for (int j = Math.min(i, seqLen); j < seqLen; j++) {
            inputIds[j] = 0;
            attentionMask[j] = 0;
        }
        ModelInput modelInput = new ModelInput();
        modelInput.setInputIds(inputIds).setMaskIds(attentionMask);
        return modelInput;
    }

    public String getToken(int id) {
        if (!id2Token.containsKey(id)) {
            return UNK;
        }
        return id2Token.get(id);
    }

    /**
     * The vocabulary must contain [UNK], or an unknown token makes the unboxing of a null id
     * throw.
     */
    public int getTokenId(String token) {
        if (token2Id.containsKey(token)){
            return token2Id.get(token);
        } else {
            return token2Id.get(UNK);
        }
    }

    /**
     * Counts distinct tokens, which is fewer than the line count when lines repeat.
     */
    public int getVocabSize() {
        return token2Id.size();
    }
}
