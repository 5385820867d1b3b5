/*
 * Trains an order-2 Katz back-off model on a six-sentence corpus, writes it out as ARPA text, then
 * reads that text back in two forms: a full model and a bigram table. Each score is a JsonObject
 * whose type field names the path that produced it, such as ngram, backoff or unk, or for the
 * table bigram, unigram or "prBow + unigram". The second test builds a small table by hand to
 * check the path taken for a word that is not in it.
 */
package com.xiaomi.ai.nlp.lm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Training a Katz back-off model on a slot-labelled corpus, and reading it back from ARPA text.
 */
public class LanguageModelTest {

    /**
     * Six tokenised sentences; the three contact tokens differ only in the name between the
     * slashes.
     */
    private static final List<List<String>> CORPUS = Arrays.asList(
            Arrays.asList("打", "电话", "给", "contact/张三/x"),
            Arrays.asList("打", "电话", "给", "contact/李四/x"),
            Arrays.asList("给", "contact/王五/x", "打", "电话"),
            Arrays.asList("打开", "微信"),
            Arrays.asList("打开", "支付宝"),
            Arrays.asList("打开", "微信"));

    @Test
    public void trainedModelBacksOffToShorterHistories() throws Exception {
        LanguageModel lm = new LanguageModel();
        // Order 2, so the text has unigram and bigram sections and starts with the ARPA \data\
        // header.
        String arpa = lm.trainToArpaText(CORPUS, Collections.emptyMap(), SmoothType.KATZ_BACKOFF, 2);
        assertTrue(arpa, arpa.startsWith("\\data\\\nngram 1="));

        // 电话 给 occurs twice in the corpus, so it is scored as a seen bigram.
        JsonObject seen = lm.getNgramProb(Arrays.asList("电话", "给"));
        assertEquals("ngram", seen.get("type").getAsString());
        // 微信 给 never occurs although both words do, so the score comes through the back-off path
        // and is lower than that of the seen bigram.
        JsonObject unseen = lm.getNgramProb(Arrays.asList("微信", "给"));
        assertEquals("backoff", unseen.get("type").getAsString());
        assertTrue(seen.get("score").getAsDouble() > unseen.get("score").getAsDouble());
        // 天气 is not in the training vocabulary at all.
        assertEquals("unk", lm.getNgramProb(Arrays.asList("电话", "天气")).get("type").getAsString());

        // The text written out reads back into a model that answers the same.
        LanguageModel loaded = new LanguageModel(
                new ByteArrayInputStream(arpa.getBytes(StandardCharsets.UTF_8)), Collections.emptyMap(), 2);
        // Compared with a tolerance of 1e-6, since the scores pass through decimal text.
        assertEquals(seen.get("score").getAsDouble(),
                loaded.getNgramProb(Arrays.asList("电话", "给")).get("score").getAsDouble(), 1e-6);
        assertTrue(loaded.containsBigram2("</s>", "<any>/contact"));

        // The bigram table form, which the lattice decoder reads.
        LanguageModel table = new LanguageModel(new ByteArrayInputStream(arpa.getBytes(StandardCharsets.UTF_8)));
        // The word comes first and its history second, so this scores 给 after 电话.
        assertEquals("bigram", table.bigramLogProb("给", "电话").get("type").getAsString());
        assertEquals("prBow + unigram", table.bigramLogProb("给", "微信").get("type").getAsString());
    }

    @Test
    public void unseenWordAfterKnownHistoryGetsTheDefaultScore() throws Exception {
        // A bigram table without an <unk> entry.
        String table = "-1.0\t打开\t-0.5\n-1.2\t微信\n-0.3\t打开 微信\n";
        // Each line holds a log probability and an n-gram, and for unigrams an optional back-off
        // weight: -0.5 for 打开.
        LanguageModel lm = new LanguageModel(new ByteArrayInputStream(table.getBytes(StandardCharsets.UTF_8)));
        // 天气 is not in the table and there is no <unk> line; after the known history 打开, the score
        // is typed unigram and equals logUnigramProb of the same word.
        JsonObject score = lm.bigramLogProb("天气", "打开");
        assertEquals("unigram", score.get("type").getAsString());
        assertEquals(lm.logUnigramProb("天气"), score.get("score").getAsFloat(), 1e-6);
    }
}
