package com.xiaomi.ai.nlp.lm.data;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lm.core.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A trie over token lists whose nodes carry a log probability and a back-off weight.
 * KatzBackoff stores an n-gram's weight under the n-gram reversed, and the probability of word w
 * after history h under reversed(h) followed by w; backoffSearch follows that layout.
 */
public class Trie {
    private static final double UNK_SCORE = -40.0;

    private static final class Node {
        final Map<String, Node> children = new HashMap<>();
        Double logProb;
        Double logBow;
    }

    private final Node root = new Node();

    public void insert(List<String> tokens, double value, ValueType type) {
        Node node = root;
        for (String token : tokens) {
            node = node.children.computeIfAbsent(token, k -> new Node());
        }
        if (type == ValueType.LOGPROB) {
            node.logProb = value;
        } else {
            node.logBow = value;
        }
    }

    private Node find(List<String> tokens) {
        Node node = root;
        for (String token : tokens) {
            node = node.children.get(token);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /**
     * log10 P(last | the tokens before it), backing off to shorter histories and adding their
     * weights: "ngram" when the whole n-gram is known, "backoff" when a shorter one is, "unk" when
     * not even the word is.
     */
    public JsonObject backoffSearch(List<String> ngram) {
        JsonObject result = new JsonObject();
        int n = ngram.size();
        String word = ngram.get(n - 1);
        double bowSum = 0;
        for (int s = 0; s < n; s++) {
            List<String> context = new ArrayList<>(ngram.subList(s, n - 1));
            Collections.reverse(context);
            List<String> key = new ArrayList<>(context);
            key.add(word);
            Node node = find(key);
            if (node != null && node.logProb != null) {
                result.addProperty("type", s == 0 ? "ngram" : "backoff");
                result.addProperty("score", bowSum + node.logProb);
                return result;
            }
            if (!context.isEmpty()) {
                Node history = find(context);
                if (history != null && history.logBow != null) {
                    bowSum += history.logBow;
                }
            }
        }
        Node unk = find(Collections.singletonList("<unk>"));
        result.addProperty("type", "unk");
        result.addProperty("score", unk != null && unk.logProb != null ? unk.logProb : UNK_SCORE);
        return result;
    }

    /**
     * The stored (n+1)-grams that begin with the given n-gram, as space-joined strings.
     */
    public List<String> searchSamePrefixNgram(List<String> prefix) {
        List<String> result = new ArrayList<>();
        Node node = find(prefix);
        if (node == null) {
            return result;
        }
        String head = String.join(" ", prefix);
        for (Map.Entry<String, Node> child : node.children.entrySet()) {
            if (child.getValue().logProb != null) {
                result.add(head + " " + child.getKey());
            }
        }
        return result;
    }
}
