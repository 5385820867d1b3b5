/*
 * Converts a string into up to 100 candidate pinyin spellings for the whole string, using a lazily
 * created singleton that wraps ZhCharPinyinUtils. zhsPinyin splits the input into positions, and
 * each position holds a list of candidate readings. searchDFS picks one candidate per position,
 * depth first. Each full pick becomes a PinyinResult holding several joined string forms.
 */
package com.xiaomi.ai.nlp.contact.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZhStringPinyinUtils {
  
  public static final String CHAR_DELIMITER = "_";
  public static final String PY_DELIMITER = ",";
  public static final String CHAR_OR = "|";
  
  /**
   * Built from one reading per position. It derives all its string and list forms once, in the
   * constructor.
   */
  public static class PinyinResult {

    /**
     * Marked transient so that serializers which honor the modifier skip these fields and keep
     * only the joined strings.
     */
    private transient List<ZhCharPinyinUtils.ZhCharInfo> zhCharInfos;
    private transient List<String> zhCharPinyins;
    private transient List<String> zhCharPinyinsNoDelimiter;  //每个汉字一个拼音，声母与韵母之间不用逗号分隔
    private transient List<String> zhCharPinyinsWithTone;
    private transient List<String> syllables;  //声母与韵母依次排列
    
    private String pinyin;             //含逗号分隔符，例如：a,pa_a,ai_a,sa_a,ye
    private String pinyinNoDelimiter;  //无逗号分隔符, 例如：apaaiasaaye
    private transient String acronym;             //声母, 例如：aaaa
    private String tones;              //声调, 例如：1_1_1_4
    private String pinyinWithTone;            //全拼+声调, 例如： a,pa,1_a,ai,1_a,sa,1_a,ye,4
    
    public String getAcronym() {
      return acronym;
    }
  
    public String getPinyin() {
      return pinyin;
    }
  
    public String getPinyinNoDelimiter() {
      return pinyinNoDelimiter;
    }
  
    public String getPinyinWithTone() {
      return pinyinWithTone;
    }
  
    public List<String> getSyllables() {
      return syllables;
    }
  
    public String getTones() {
      return tones;
    }
  
    public List<ZhCharPinyinUtils.ZhCharInfo> getZhCharInfos() {
      return zhCharInfos;
    }
  
    public List<String> getZhCharPinyins() {
      return zhCharPinyins;
    }
  
    public List<String> getZhCharPinyinsNoDelimiter() {
      return zhCharPinyinsNoDelimiter;
    }
  
    public void setAcronym(String acronym) {
      this.acronym = acronym;
    }
  
    public void setPinyin(String pinyin) {
      this.pinyin = pinyin;
    }
  
    public void setPinyinNoDelimiter(String pinyinNoDelimiter) {
      this.pinyinNoDelimiter = pinyinNoDelimiter;
    }
  
    public void setPinyinWithTone(String pinyinWithTone) {
      this.pinyinWithTone = pinyinWithTone;
    }
  
    public void setSyllables(List<String> syllables) {
      this.syllables = syllables;
    }
  
    public void setTones(String tones) {
      this.tones = tones;
    }
  
    public void setZhCharInfos(List<ZhCharPinyinUtils.ZhCharInfo> zhCharInfos) {
      this.zhCharInfos = zhCharInfos;
    }
  
    public void setZhCharPinyins(List<String> zhCharPinyins) {
      this.zhCharPinyins = zhCharPinyins;
    }
  
    public void setZhCharPinyinsNoDelimiter(List<String> zhCharPinyinsNoDelimiter) {
      this.zhCharPinyinsNoDelimiter = zhCharPinyinsNoDelimiter;
    }
  
    /**
     * The input list is copied, so the caller's list can change later without affecting this
     * result. Take a start/tail/tone of zh/ang/1 then s/an/1. This gives pinyin "zh,ang_s,an",
     * pinyinNoDelimiter "zhangsan", acronym "zhs", tones "1_1", pinyinWithTone "zh,ang,1_s,an,1"
     * and syllables [zh, ang, s, an].
     */
    public PinyinResult(List<ZhCharPinyinUtils.ZhCharInfo> zcis) {
      zhCharInfos = new ArrayList<>();
      zhCharInfos.addAll(zcis);
      zhCharPinyins = new ArrayList<>();
      zhCharPinyinsNoDelimiter = new ArrayList<>();
      zhCharPinyinsWithTone = new ArrayList<>();
      syllables = new ArrayList<>();
      StringBuilder pinyinBuilder = new StringBuilder();
      StringBuilder pinyinNoDelimiterBuilder = new StringBuilder();
      StringBuilder pinyinWithToneBuilder = new StringBuilder();
      StringBuilder tonesBuilder = new StringBuilder();
      StringBuilder acronymBuilder = new StringBuilder();
      for (int i = 0; i < zcis.size(); i++) {
        ZhCharPinyinUtils.ZhCharInfo zci = zcis.get(i);
        // The "_" separator goes only between characters, so a single reading has no separator.
        if (i != 0) {
          pinyinBuilder.append(CHAR_DELIMITER);
          pinyinWithToneBuilder.append(CHAR_DELIMITER);
          tonesBuilder.append(CHAR_DELIMITER);
        }
        String localPinyin = zci.start + PY_DELIMITER + zci.tail;
        String localPinyinNoDelimiter = zci.start + zci.tail;
        String localPinyinWithTone = zci.start + PY_DELIMITER + zci.tail + PY_DELIMITER + zci.tone;
        pinyinBuilder.append(localPinyin);
        pinyinNoDelimiterBuilder.append(localPinyinNoDelimiter);
        tonesBuilder.append(zci.tone);
        pinyinWithToneBuilder.append(localPinyinWithTone);
        acronymBuilder.append(zci.start);
        zhCharPinyins.add(localPinyin);
        zhCharPinyinsNoDelimiter.add(localPinyinNoDelimiter);
        zhCharPinyinsWithTone.add(localPinyinWithTone);
        syllables.add(zci.start);
        syllables.add(zci.tail);
      }
      pinyin = pinyinBuilder.toString();
      pinyinNoDelimiter = pinyinNoDelimiterBuilder.toString();
      acronym = acronymBuilder.toString();
      pinyinWithTone = pinyinWithToneBuilder.toString();
      tones = tonesBuilder.toString();
    }
  }
  
  
  private ZhCharPinyinUtils zhCharPinyinUtils;
  /**
   * Declared volatile so that the double-checked locking in getInstance publishes a fully built
   * instance to other threads.
   */
  private static volatile ZhStringPinyinUtils zsutils = null;
  
  /**
   * The first call loads the resource file under a class lock. A load failure surfaces as
   * ExceptionInInitializerError.
   */
  public static ZhStringPinyinUtils getInstance() {
    if (zsutils == null) {
      synchronized (ZhStringPinyinUtils.class) {
        if (zsutils == null) {
          try {
            zsutils = new ZhStringPinyinUtils(new ZhCharPinyinUtils());
          } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
          }
        }
      }
    }
    return zsutils;
  }
  
  private ZhStringPinyinUtils(ZhCharPinyinUtils zhCharPinyinUtils) {
    this.zhCharPinyinUtils = zhCharPinyinUtils;
  }
  
  /**
   * A whole run of non-Chinese characters becomes one placeholder. Its pinyin, start and tail are
   * the run itself, and its code is the hex of the run's first character.
   */
  private List<ZhCharPinyinUtils.ZhCharInfo> getNotZhCharInfos(String str) {
    ZhCharPinyinUtils.ZhCharInfo zi = new ZhCharPinyinUtils.ZhCharInfo(str, str, str, Integer.toHexString((int)str.charAt(0)), ZhCharPinyinUtils.ZhCharType.RARELY_USED.value());
    List<ZhCharPinyinUtils.ZhCharInfo> result = new ArrayList<>();
    result.add(zi);
    return result;
  }
  
  /**
   * Enumerates the cartesian product in order of candidate choice at each position. For two
   * positions with two candidates each, it yields four results.
   */
  private void searchDFS(List<List<ZhCharPinyinUtils.ZhCharInfo>> w, int cur, List<ZhCharPinyinUtils.ZhCharInfo> cache, List<PinyinResult> out) {
    // The check happens on entry, so output stops at 100 results and the remaining branches return
    // at once.
    if (out.size() >= 100) {
      return;
    }
    if (cur >= w.size()) {
      out.add(new PinyinResult(cache));
      return;
    }
    List<ZhCharPinyinUtils.ZhCharInfo> zci = w.get(cur);
    for (ZhCharPinyinUtils.ZhCharInfo tmp: zci) {
      cache.add(tmp);
      searchDFS(w, cur + 1, cache, out);
      // Removing the last pick restores the shared cache for the next sibling. PinyinResult copies
      // the cache, so stored results are unaffected.
      cache.remove(cache.size() - 1);
    }
  }
  
  /**
   * Each character in U+4E00..U+9FA5 and each ASCII digit gets its own position from
   * ZhCharPinyinUtils. For "张a b三" this gives three positions, with "a b" grouped as one.
   */
  private List<List<ZhCharPinyinUtils.ZhCharInfo>> zhsPinyin(String str, boolean fuzzyOnly, boolean fuzzyEnabled) {
    List<List<ZhCharPinyinUtils.ZhCharInfo>> result = new ArrayList<>();
    String notZhChars = "";
    for (int i = 0; i < str.length(); i++) {
      Character c = str.charAt(i);
      if ((c >= '\u4E00' && c <= '\u9FA5') || (c >= '0' && c <= '9')) {
        if (! notZhChars.isEmpty()) {
          result.add(getNotZhCharInfos(notZhChars));
          notZhChars = "";
        }
        result.add(zhCharPinyinUtils.get(str.charAt(i), fuzzyOnly, fuzzyEnabled));
      } else {
        notZhChars += c;
      }
    }
    // A run of non-Chinese characters at the end of the string is only flushed here.
    if (! notZhChars.isEmpty()) {
      result.add(getNotZhCharInfos(notZhChars));
    }
    return result;
  }
  
  /**
   * Defaults to fuzzyEnabled false and fuzzyOnly true, which means all real readings and no fuzzy
   * ones.
   */
  public List<PinyinResult> translateChinese2Pinyins(String query) {
    return translateChinese2Pinyins(query, false);
  }
  
  public List<PinyinResult> translateChinese2Pinyins(String query, boolean fuzzyEnabled) {
    return translateChinese2Pinyins(query, fuzzyEnabled, true);
  }
  
  /**
   * An empty query yields no positions, so searchDFS returns one result whose strings are all
   * empty.
   */
  public List<PinyinResult> translateChinese2Pinyins(String query, boolean fuzzyEnabled, boolean fuzzyOnly) {
    List<List<ZhCharPinyinUtils.ZhCharInfo>> zhsPinyins = zhsPinyin(query, fuzzyOnly, fuzzyEnabled);
    List<ZhCharPinyinUtils.ZhCharInfo> cache = new ArrayList<>();
    List<PinyinResult> ret = new ArrayList<>();
    searchDFS(zhsPinyins, 0, cache, ret);
    return ret;
  }
  
  /**
   * Dropping the instance makes the next getInstance call reload the resource file.
   */
  public static void free() {
    zsutils = null;
  }

}
