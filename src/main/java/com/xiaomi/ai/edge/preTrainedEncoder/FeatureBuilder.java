/*
 * Turns text into fixed-length, BERT-style input arrays. The constructor reads a vocabulary, one
 * token per line, and maps each trimmed line to its zero-based line index. build maps each
 * character of the text to its id, wraps them in [CLS] and [SEP], and pads both arrays to maxLen.
 */
package com.xiaomi.ai.edge.preTrainedEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FeatureBuilder {
    private Map<String, Integer> token2id = new HashMap();
    private int maxLen;

    public FeatureBuilder(InputStream inputStream, Integer maxLen) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        int i = 0;
        try {
            while (true) {
                String temp = reader.readLine();
                if (temp != null) {
                    int i2 = i + 1;
                    // If a token appears more than once, the later line index wins.
                    this.token2id.put(temp.trim(), Integer.valueOf(i));
                    i = i2;
                } else {
                    break;
                }
            }
        } catch (Throwable th) {
            try {
                reader.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        reader.close();
        // A null maxLen throws on unboxing; the reader close above also closes the caller's
        // stream.
        this.maxLen = maxLen;
    }

    private int getTokenId(String token) {
        if (this.token2id.containsKey(token)) {
            return this.token2id.get(token).intValue();
        }
        // Unknown tokens fall back to [UNK]; if the vocabulary lacks [UNK], the null lookup throws
        // NullPointerException.
        return this.token2id.get("[UNK]").intValue();
    }

    Map<String, Object> build(String text) {
        int[] inputIds = new int[this.maxLen];
        int[] inputMask = new int[this.maxLen];
        inputIds[0] = getTokenId("[CLS]");
        int pos = 0 + 1;
        // Two slots are reserved for [CLS] and [SEP]. With maxLen 32, a 40-character text keeps 30
        // characters at positions 1 to 30, [SEP] at 31, and an all-ones mask.
        int textLen = Math.min(text.length(), this.maxLen - 2);
        for (int i = 0; i < textLen; i++) {
            // Each UTF-16 char is looked up as its own token, so a character outside the BMP
            // becomes two lookups.
            inputIds[pos] = getTokenId(String.valueOf(text.charAt(i)));
            pos++;
        }
        // Counts [CLS], the characters and [SEP]. For "abc", pos is 4 and seqLen is 5, so mask
        // slots 0 to 4 are 1 and slots 5 to 31 are padding.
        int seqLen = pos + 1;
        inputIds[pos] = getTokenId("[SEP]");
        for (int i = 0; i < Math.min(seqLen, this.maxLen); i++) {
            inputMask[i] = 1;
        }
        int padPos = Math.min(seqLen, this.maxLen);
        // New int arrays already hold zeros, so this loop only rewrites the padding with zeros.
        while (true) {
            if (padPos >= this.maxLen) {
                HashMap<String, Object> res = new HashMap<>();
                res.put("input_ids", inputIds);
                res.put("input_mask", inputMask);
                return res;
            }
            inputIds[padPos] = 0;
            inputMask[padPos] = 0;
            padPos++;
        }
    }
}
