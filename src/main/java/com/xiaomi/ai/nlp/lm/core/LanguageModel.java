/*
 * Builds, loads and queries an n-gram language model stored as tab-separated text lines of
 * log-probability, n-gram and optional backoff weight. Training counts n-grams from token lists,
 * passes the counts to a KatzBackoff smoother and renders the result as ARPA-style text. Loading
 * takes one of two paths: the three-argument stream constructor feeds each line into the smoother,
 * while the other stream constructors collect lines into a sorted NgramInfo list indexed by a
 * double-array trie. Trie lookups back logUnigramProb, logBowProb, bigramLogProb and the contains
 * methods, while getNgramProb and insert need the smoother. When a line holds "<any>/name" and
 * name is a key of expandSlots, the line is also stored once for each slot name listed under that
 * key.
 */
package com.xiaomi.ai.nlp.lm.core;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lm.data.DoubleArrayTrie;
import com.xiaomi.ai.nlp.lm.data.NgramCorpusData;
import com.xiaomi.ai.nlp.lm.data.NgramInfo;
import com.xiaomi.ai.nlp.lm.smooth.BaseSmooth;
import com.xiaomi.ai.nlp.lm.smooth.KatzBackoff;
import com.xiaomi.ai.nlp.lm.util.NgramHelper;
import com.xiaomi.ai.nlp.lm.util.Pair;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class LanguageModel {
  /**
   * Returned when neither the word nor "<unk>" is in the trie.
   */
  private static final float DEFAULT_SCORE = -40;
  /**
   * Maps a slot name to the slot names its lines are copied under; it stays empty unless a
   * constructor replaces it.
   */
  private Map<String, List<String>> expandSlots = new HashMap<>();
  /**
   * The value found for a key is used as a position in index2Info, so the two fields must be
   * replaced together, as loadModel does.
   */
  private DoubleArrayTrie ngram2Index = new DoubleArrayTrie();
  private List<NgramInfo> index2Info = new ArrayList<>();
  private int order;
  /**
   * Null unless set by train, trainToArpaText, setSmooth or the three-argument constructor; insert
   * and getNgramProb dereference it.
   */
  private BaseSmooth smooth;

  public LanguageModel() {
  }


  public enum SourceType {
    LABEL_SYSTEM,
    THIRD_CORPUS
  }

  /**
   * Lines without a tab, such as the \data\ header and "ngram N=" counts, are skipped; every other
   * line must have at least two tab-separated fields or loading stops with an IOException.
   */
  private void loadArpaModel(InputStream inputStream) throws IOException {
    String line;
    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
    while ((line = br.readLine()) != null) {
      if (!line.contains("\t")) {
        continue;
      }
      String[] strings = line.split("\\t");
      if (strings.length < 2) {
        throw new IOException("invalid language model format.");
      }
      double logProb = Double.parseDouble(strings[0]);
      List<String> ngram = Arrays.asList(strings[1].split(" "));
      double logBow = 0;
      // A two-field line gets backoff 0, which adds nothing in log space.
      if (strings.length == 3) {
        logBow = Double.parseDouble(strings[2]);
      }
      insert(ngram, logProb, logBow);
      for (Entry<String, List<String>> entry : expandSlots.entrySet()) {
        if (ngram.contains("<any>/" + entry.getKey())) {
          for (String oneSlot : entry.getValue()) {
            // The copy is built from the raw field strings[1], so each slot name is substituted
            // into the line as read.
            ngram = Arrays.asList(strings[1].trim().replace("<any>/" + entry.getKey(), "<any>/" + oneSlot).split(" "));
            insert(ngram, logProb, logBow);
          }
        }
      }
    }
  }

  /**
   * An unknown word falls back to the "<unk>" entry, then to DEFAULT_SCORE; readNgram stores the
   * same value on both sides of the pair.
   */
  public float logUnigramProb(String word) {
    int index = ngram2Index.exactMatchSearch(word);
    if (index == -1) {
      index = ngram2Index.exactMatchSearch("<unk>");
    }
    return index != -1 ? index2Info.get(index).getLogProb().getRight() : DEFAULT_SCORE;
  }

  /**
   * A missing word returns 0, so callers adding it apply no backoff penalty.
   */
  public float logBowProb(String word) {
    int index = ngram2Index.exactMatchSearch(word);
    if (index == -1) {
      return 0;
    } else {
      return index2Info.get(index).getLogBow();
    }
  }

  public void insert(List<String> ngram, double logProb, double logBow) {
    smooth.insert(ngram, logProb, logBow);
  }

  /**
   * Keys are collected in list order so trie result i refers to ngrams.get(i); a nonzero build
   * result aborts before either field is replaced.
   */
  private void loadModel(List<NgramInfo> ngrams) throws IOException {
    List<String> input = new ArrayList<>();
    for (NgramInfo ngramInfo : ngrams) {
      input.add(ngramInfo.getNgram());
    }
    DoubleArrayTrie doubleArrayTrie = new DoubleArrayTrie();
    if (doubleArrayTrie.build(input) != 0) {
      throw new RuntimeException("language model loaded to double array trie failed!");
    }
    ngram2Index = doubleArrayTrie;
    this.index2Info = ngrams;
  }

  /**
   * A null path writes nothing; the writer is closed even if rendering or writing throws.
   */
  private void outputLm(NgramCorpusData data, String path) throws IOException {
    if (path != null) {
      FileWriter fw = new FileWriter(path);
      try {
        fw.write(outputLm(data));
      } finally {
        fw.close();
      }
    }
  }

  private void readNgram(InputStream inputStream, List<NgramInfo> index2Info) throws IOException {
    BufferedReader brTwo = new BufferedReader(new InputStreamReader(inputStream));
    String lineTwo = null;
    float logProb = 0.0f;
    float logBow = 0.0f;
    float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
    try {
    while ((lineTwo = brTwo.readLine()) != null) {
      if (!lineTwo.contains("\t")) {
        continue;
      }
      String[] strings = lineTwo.split("\\t");
      if (strings.length < 2) {
        throw new IOException("language model file format error: " + lineTwo);
      }
      logProb = Float.parseFloat(strings[0]);
      String ngram = strings[1];
      // Two-field lines reset the weight to 0 so a previous line's weight is not carried over.
      if (strings.length == 3) {
        logBow = Float.parseFloat(strings[2]);
      } else {
        logBow = 0.0f;
      }
      if (!ngram.contains(" ")) {
        if (Float.compare(min, logProb) > 0) {
          min = logProb;
        }
        if (Float.compare(max, logProb) <= 0) {
          max = logProb;
        }
      }
      index2Info.add(new NgramInfo(ngram.trim(), Pair.of(logProb, logProb), logBow));
      for (Entry<String, List<String>> entry : expandSlots.entrySet()) {
        if (ngram.contains("<any>/" + entry.getKey())) {
          for (String oneSlot : entry.getValue()) {
            // For example, with city mapped to [town], the line "<s> <any>/city" also yields "<s>
            // <any>/town" with the same scores.
            index2Info.add(new NgramInfo(ngram.trim().replace("<any>/" + entry.getKey(), "<any>/" + oneSlot), Pair.of(logProb, logProb), logBow));
          }
        }
      }
    }
    } finally {
      brTwo.close();
    }
    // Sorting happens after all lines and copies are added, so the positions loadModel indexes
    // follow NgramInfo's natural order.
    Collections.sort(index2Info);
  }

  /**
   * Tries the exact key "history word" first; otherwise adds the history's backoff weight to the
   * word's (or "<unk>") unigram score, e.g. -0.3 + -2.1 = -2.4, falls back to the plain unigram
   * score when history is absent, and to -40 when no unigram is found.
   */
  public JsonObject bigramLogProb(String word, String history) {
    JsonObject result = new JsonObject();
    String ngram = history + " " + word;
    int id = ngram2Index.exactMatchSearch(ngram);
    if (id != -1) {
      result.addProperty("type", "bigram");
      result.addProperty("score", index2Info.get(id).getLogProb().getLeft());
      return result;
    }
    int widId = ngram2Index.exactMatchSearch(word);
    if (widId == -1) {
      widId = ngram2Index.exactMatchSearch("<unk>");
    }
    int hid = ngram2Index.exactMatchSearch(history);
    if (hid != -1 && widId != -1) {
      result.addProperty("type", "prBow + unigram");
      float max = index2Info.get(hid).getLogBow() + index2Info.get(widId).getLogProb().getRight();
      result.addProperty("score", max);
    } else if (widId != -1) {
      result.addProperty("type", "unigram");
      result.addProperty("score", index2Info.get(widId).getLogProb().getRight());
    } else {
      result.addProperty("type", "unigram");
      result.addProperty("score", DEFAULT_SCORE);
    }
    return result;
  }

  /**
   * Matches only the exact key "prefix bigram"; there is no backoff.
   */
  public boolean containsBigram(String bigram, String prefix) {
    String ngram = prefix + " " + bigram;
    int id = ngram2Index.exactMatchSearch(ngram);
    if (id != -1) {
      return true;
    }
    return false;
  }

  /**
   * With a smoother, the pair counts only when it reports an "ngram" type and a score other than
   * -1000, the same value outputLm treats as absent.
   */
  public boolean containsBigram2(String bigram, String history) {
    if (smooth == null) {
      return containsBigram(bigram, history);
    }
    List<String> token = new ArrayList<>();
    token.add(history);
    token.add(bigram);
    JsonObject tmp = smooth.getNgramProb(token);
    return tmp.get("type").getAsString().equals("ngram") && tmp.get("score").getAsDouble() != -1000;
  }

  public boolean containsUnigram(String unigram) {
    int id = ngram2Index.exactMatchSearch(unigram);
    if (id != -1) {
      return true;
    }
    return false;
  }

  /**
   * Slot 0 of ngramInfos stays empty so list index equals n-gram order. Blank tokens are dropped;
   * "x/eps" and "<any>/s" are kept if they have exactly two parts, "eps/x" becomes "x/eps", and
   * any other slashed token needs three parts, so "a/b/c" becomes "<any>/a".
   */
  public NgramCorpusData loadCorpusData(List<List<String>> corpusLabel) throws IOException, IllegalArgumentException {
    List<Map<String, NgramCorpusData.NgramInfo>> ngramInfos = new ArrayList<>(order + 1);
    for (int i = 0; i <= order; ++i) {
      ngramInfos.add(new HashMap<String, NgramCorpusData.NgramInfo>());
    }
    Set<String> vocabulary = new HashSet<>();
    int totalCount = 0;
    for (List<String> oneCorpusLabel : corpusLabel) {
      List<String> tokens = new ArrayList<>();
      tokens.add("<s>");
      for (String token : oneCorpusLabel) {
        if (StringUtils.isBlank(token)) {
          continue;
        }
        if (token.contains("/")) {
          String[] strings = token.split("/");
          if (token.endsWith("/eps") || token.startsWith("<any>/")) {
            if (strings.length != 2) {
              throw new IllegalArgumentException("format of corpus data should be token/eps or <any>/slot");
            }
            tokens.add(token);
          } else if (token.startsWith("eps/")) {
            if (strings.length != 2) {
              throw new IllegalArgumentException("eps token should only contain one '/'");
            }
            tokens.add(String.format("%s/%s", strings[1], strings[0]));
          } else {
            if (strings.length != 3) {
              throw new IllegalArgumentException("slot token should only contain two '/'");
            }
            tokens.add(String.format("<any>/%s", strings[0]));
          }
        } else {
          tokens.add(token);
        }
      }
      tokens.add("</s>");
      // Size two means only the "<s>" and "</s>" markers remain.
      if (tokens.size() == 2) {
        continue;
      }
      vocabulary.addAll(tokens);
      // Counts every token except "<s>": "hello world" gives four tokens and adds 3.
      totalCount += tokens.size() - 1;
      for (int i = 1; i <= order; ++i) {
        List<String> ngrams = NgramHelper.extract(tokens, i);
        for (String key : ngrams) {
          if (ngramInfos.get(i).containsKey(key)) {
            NgramCorpusData.NgramInfo ngramInfo = ngramInfos.get(i).get(key);
            ngramInfo.setCount(ngramInfo.getCount() + 1);
          } else {
            NgramCorpusData.NgramInfo ngramInfo = new NgramCorpusData.NgramInfo();
            ngramInfo.setCount(1);
            ngramInfos.get(i).put(key, ngramInfo);
          }
        }
      }
    }
    // put replaces any "<unk>" count gathered from the corpus with 1, and the returned total adds
    // one for it; the last argument counts every input list, skipped ones included.
    NgramCorpusData.NgramInfo ngramInfo = new NgramCorpusData.NgramInfo();
    ngramInfo.setCount(1);
    // 还是加上 unk 吧
    ngramInfos.get(1).put("<unk>", ngramInfo);
    return new NgramCorpusData(ngramInfos, totalCount + 1, vocabulary.size(), corpusLabel.size());
  }

  public int getOrder() {
    return this.order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public BaseSmooth getSmooth() {
    return smooth;
  }

  public void setSmooth(BaseSmooth smooth) {
    this.smooth = smooth;
  }

  public JsonObject getNgramProb(List<String> ngram) {
    return smooth.getNgramProb(ngram);
  }

  /**
   * Orders above 9 throw, while 9 passes. outputLm prints log probabilities and weights that
   * loadCorpusData never sets, so it runs after estimate and createBackoffTrie; createBackoffTrie
   * receives the expandSlots argument, not the field.
   */
  public void train(List<List<String>> corpusLabels, Map<String, List<String>> expandSlots, SmoothType smoothType,
      int order, String outputFile) throws IOException, IllegalArgumentException {
    if (order > 9) {
      throw new IllegalArgumentException("order should be less than 9");
    }
    this.order = order;
    NgramCorpusData corpusData = loadCorpusData(corpusLabels);
    smooth = new KatzBackoff(order);
    smooth.estimate(corpusData);
    smooth.createBackoffTrie(corpusData, expandSlots);
    outputLm(corpusData, outputFile);
  }

  /**
   * Runs the same steps as train but returns the text instead of writing a file.
   */
  public String trainToArpaText(List<List<String>> corpusLabels, Map<String, List<String>> expandSlots, SmoothType smoothType,
      int order) throws IOException, IllegalArgumentException {
    if (order > 9) {
      throw new IllegalArgumentException("order should be less than 9");
    }
    this.order = order;
    NgramCorpusData corpusData = loadCorpusData(corpusLabels);
    smooth = new KatzBackoff(order);
    smooth.estimate(corpusData);
    smooth.createBackoffTrie(corpusData, expandSlots);
    return outputLm(corpusData);
  }

  /**
   * readNgram closes the opened stream in its finally block.
   */
  public LanguageModel(String modelFile) throws IOException {
    this(new FileInputStream(new File(modelFile)));
  }

  /**
   * smooth and expandSlots are set before loading because each parsed line is inserted into the
   * smoother and copied by slot.
   */
  public LanguageModel(InputStream inputStream, Map<String, List<String>> expandSlots, int order) throws IOException {
	  this.smooth = new KatzBackoff(order);
	  this.order = order;
	  this.expandSlots = expandSlots;
	  loadArpaModel(inputStream);
  }
  
  /**
   * Fills the field list with expanded lines, then indexes it with a new trie.
   */
  public LanguageModel(InputStream inputStream, Map<String, List<String>> expandSlots) throws IOException {
    this.expandSlots = expandSlots;
    readNgram(inputStream, index2Info);
    loadModel(index2Info);
  }

  public LanguageModel(InputStream inputStream) throws IOException {
    readNgram(inputStream, index2Info);
    loadModel(index2Info);
  }

  /**
   * Orders run from 1 to the last list index; entries with log-probability -1000 are omitted, and
   * a weight is appended only when finite and not -1000. Entry order follows HashMap iteration,
   * and the header gives each order's printed count, e.g. "ngram 1=5".
   */
  private String outputLm(NgramCorpusData corpusData) {
    List<Integer> counts = new ArrayList<>();
    List<String> probs = new ArrayList<>();
    for (int i = 1; i < corpusData.getNgramInfos().size(); ++i) {
      int count = 0;
      StringBuilder sb = new StringBuilder("\\" + i + "-grams:\n");
      for (Entry<String, NgramCorpusData.NgramInfo> entry : corpusData.getNgramInfos().get(i).entrySet()) {
        if (entry.getValue().getLogProb() != -1000.0) {
          count += 1;
          sb.append(String.format("%s\t%s", entry.getValue().getLogProb(), entry.getKey()));
          if (entry.getValue().getLogBow() != -1000.0 && !Double.isInfinite(entry.getValue().getLogBow())
              && !Double.isNaN(entry.getValue().getLogBow())) {
            sb.append("\t").append(entry.getValue().getLogBow());
          }
          sb.append("\n");
        }
      }
      counts.add(i - 1, count);
      probs.add(i - 1, sb.toString());
    }
    StringBuilder result = new StringBuilder();
    result.append("\\data\\\n");
    for (int i = 0; i < counts.size(); ++i) {
      result.append(String.format("ngram %s=%s\n", i + 1, counts.get(i)));
    }
    for (int i = 0; i < probs.size(); ++i) {
      result.append("\n");
      result.append(probs.get(i));
    }
    result.append("\n").append("\\end\\");
    return result.toString();
  }

}
