/*
 * Loads per-character pinyin readings from the classpath resource pinyin/hzpy-utf8.txt and answers
 * lookups of those readings for one character. The constructor first fills zhCharTable with the
 * readings parsed from the file and collects every pinyin seen. A second pass then derives fuzzy
 * variants for each reading using the static initial, final and hybrid tables, and stores them in
 * fzhCharTable. get merges both tables for one character. When a character has no entry, get
 * returns a placeholder built from the character itself.
 */
package com.xiaomi.ai.nlp.contact.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZhCharPinyinUtils {
  
  /**
   * Each constant carries the integer used in the data file's type column, and findByValue maps
   * that integer back to a constant.
   */
  public enum ZhCharType {
    RARELY_USED(0),
    FREQUENTLY_USED(1),
    LAST_NAME(2);
    
    private int value;
    
    ZhCharType(int value) {
      this.value = value;
    }
    
    /**
     * Any value other than 0, 1 or 2 throws, so one bad type column aborts loading the whole
     * table.
     */
    public static ZhCharType findByValue(int value) {
      switch (value) {
        case 0:
          return RARELY_USED;
        case 1:
          return FREQUENTLY_USED;
        case 2:
          return LAST_NAME;
        default:
          throw new IllegalArgumentException("zh char type invalid: " + value);
      }
    }
    
    public int value() {
      return value;
    }
  }
  
  /**
   * equals and hashCode use pinyin only, so two readings that differ only in tone or code count as
   * the same reading.
   */
  public static class ZhCharInfo implements Comparable<ZhCharInfo>{
    public final String start;
    public final String tail;
    public final String pinyin;
    public final String code;
    public final ZhCharType type;
    public final String tone;
    
    public ZhCharInfo(String pinyin, String start, String tail, String code, int type) {
      this.pinyin = pinyin;
      this.start = start;
      this.tail = tail;
      this.code = code;
      this.type = ZhCharType.findByValue(type);
      // Fuzzy variants and placeholders are built with this constructor, so they always get tone
      // "1" whatever the source reading had.
      this.tone = "1";
    }
  
    public ZhCharInfo(String pinyin, String start, String tail, String code, int type,
        String tone) {
      this.pinyin = pinyin;
      this.start = start;
      this.tail = tail;
      this.code = code;
      this.type = ZhCharType.findByValue(type);
      this.tone = tone;
    }
  
    @Override
    public boolean equals(Object o) {
      if (this == o) { return true; }
      if (o == null || getClass() != o.getClass()) { return false; }
      
      ZhCharInfo that = (ZhCharInfo) o;
      
      return pinyin != null ? pinyin.equals(that.pinyin) : that.pinyin == null;
    }
  
    @Override
    public int hashCode() {
      return pinyin != null ? pinyin.hashCode() : 0;
    }
  
    /**
     * Builds the cross product of the start and its one alternative with the tail and its one
     * alternative, and includes the unchanged reading. For start "zh" and tail "ang" this yields
     * zhang, zhan, zang and zan.
     */
    public List<ZhCharInfo> getFuzzyVersion() {
      List<String> starts = new ArrayList<>();
      starts.add(start);
      if (startFuzzy.containsKey(start)) {
        starts.add(startFuzzy.get(start));
      }
      List<String> tails = new ArrayList<>();
      tails.add(tail);
      if (tailFuzzy.containsKey(tail)) {
        tails.add(tailFuzzy.get(tail));
      }
      List<ZhCharInfo> result = new ArrayList<>();
      Set<String> fuzzyPinyin = new HashSet<>();
      for (String fstart: starts) {
        for (String ftail: tails) {
          String fpinyin = fstart + ftail;
          // A reading whose tail equals its whole pinyin uses only the fuzzy tail as its pinyin.
          // For pinyin "an" this gives "an" and "ang", not start plus tail.
          if (tail.equals(pinyin)) {
            fpinyin = ftail;
          }
          fuzzyPinyin.add(fpinyin);
          ZhCharInfo zci = new ZhCharInfo(fpinyin, fstart, ftail, code, type.value());
          result.add(zci);
        }
      }
      // The hybrid alternative is appended only when its pinyin was not already produced by the
      // cross product.
      if (hybridFuzzyTable.containsKey(pinyin)) {
        ZhCharInfo hybridFuzzy = hybridFuzzyTable.get(pinyin);
        if (! fuzzyPinyin.contains(hybridFuzzy.pinyin)) {
          ZhCharInfo fCharInfo = new ZhCharInfo(hybridFuzzy.pinyin, hybridFuzzy.start,
                  hybridFuzzy.tail, code, type.value());
          result.add(fCharInfo);
        }
      }
      return result;
    }
  
    @Override
    public int compareTo(ZhCharInfo o) {
      return pinyin.compareTo(o.pinyin);
    }
  }

  /**
   * Each key maps to exactly one alternative, and every pair is entered in both directions.
   */
  private static final Map<String, String> startFuzzy = new HashMap<String, String>();
  private static final Map<String, String> tailFuzzy = new HashMap<String, String>();
  private static final Map<String, ZhCharInfo> hybridFuzzyTable = new HashMap<>();
  static {
    startFuzzy.put("sh", "s");
    startFuzzy.put("s", "sh");
    startFuzzy.put("ch", "c");
    startFuzzy.put("c", "ch");
    startFuzzy.put("zh", "z");
    startFuzzy.put("z", "zh");
    startFuzzy.put("n", "l");
    startFuzzy.put("l", "n");
    
    tailFuzzy.put("ang", "an");
    tailFuzzy.put("an", "ang");
    tailFuzzy.put("eng", "en");
    tailFuzzy.put("en", "eng");
    tailFuzzy.put("ing", "in");
    tailFuzzy.put("in", "ing");
    tailFuzzy.put("iang", "ian");
    tailFuzzy.put("ian", "iang");
    tailFuzzy.put("uang", "uan");
    tailFuzzy.put("uan", "uang");
    
    hybridFuzzyTable.put("f,a", new ZhCharInfo("h,ua", "h", "ua", "", 0));
    hybridFuzzyTable.put("h,ua", new ZhCharInfo("f,a", "f", "a", "", 0));
    hybridFuzzyTable.put("f,ei", new ZhCharInfo("h,ui", "h", "ui", "", 0));
    hybridFuzzyTable.put("h,ui", new ZhCharInfo("f,ei", "f", "ei", "", 0));
    hybridFuzzyTable.put("f,u", new ZhCharInfo("h,u", "h", "u", "", 0));
    hybridFuzzyTable.put("h,u", new ZhCharInfo("f,u", "f", "u", "", 0));
    
  }
  /**
   * Readings are kept in file order, so the first entry per character is the first reading listed
   * in the file.
   */
  private final Map<Character, List<ZhCharInfo>> zhCharTable = new HashMap<>();
  private final Map<Character, List<ZhCharInfo>> fzhCharTable = new HashMap<>();
  
  public ZhCharPinyinUtils() throws IOException {
    ClassLoader loader = this.getClass().getClassLoader();
    Set<String> normalTable = new HashSet<>();
    // Each data line must have seven comma-separated fields: character, pinyin, start, tail, code,
    // type, tone. Empty lines and lines starting with # are skipped.
    try(InputStream stream = loader.getResourceAsStream("pinyin/hzpy-utf8.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
      String line = null;
      while ((line = reader.readLine()) != null) {
        if (line.isEmpty() || line.startsWith("#")) {
          continue;
        }
        String[] fields = line.split(",");
        if (fields.length != 7) {
          throw new IOException("hzpy data format error: " + line);
        }
        // Only the first character of the first field is used as the key.
        Character c = fields[0].charAt(0);
        ZhCharInfo zci = new ZhCharInfo(fields[1], fields[2], fields[3], fields[4], Integer.parseInt(fields[5]), fields[6]);
        updateCharTable(c, zci, this.zhCharTable);
        normalTable.add(zci.pinyin);
      }
    }
    // The fuzzy pass runs after parsing ends, because its filter needs the complete set of real
    // pinyins.
    for(Map.Entry<Character, List<ZhCharInfo>> entry : zhCharTable.entrySet()) {
      Character c = entry.getKey();
      Set<String> pys = new HashSet<>();
      for(ZhCharInfo zi : entry.getValue()) {
        pys.add(zi.pinyin);
      }
      for(ZhCharInfo src : entry.getValue()) {
        for(ZhCharInfo fzci : src.getFuzzyVersion()) {
          // A variant is kept only if it is not already a reading of this character and some
          // character in the file has it as a real reading.
          if(! pys.contains(fzci.pinyin) && normalTable.contains(fzci.pinyin)) {
            updateCharTable(c, fzci, fzhCharTable);
          }
        }
      }
    }
  }
  
  /**
   * Creates the list on first use. A reading whose pinyin is already in the list is dropped.
   */
  private void updateCharTable(Character c, ZhCharInfo zci, Map<Character, List<ZhCharInfo>> table) {
    if (! table.containsKey(c)) {
      table.put(c, new ArrayList<>());
    }
    if (! table.get(c).contains(zci)) {
      table.get(c).add(zci);
    }
  }
  
  /**
   * With fuzzyOnly true, every reading is added. With it false, only the first reading from each
   * table is added. Fuzzy readings are consulted only when fuzzyEnabled is true.
   */
  public List<ZhCharInfo> get(Character c, boolean fuzzyOnly, boolean fuzzyEnabled) {
    List<ZhCharInfo> result = new ArrayList<>();
    if (this.zhCharTable.containsKey(c)) {
      if (fuzzyOnly) {
        result.addAll(this.zhCharTable.get(c));
      } else {
        result.add(this.zhCharTable.get(c).get(0));
      }
    }
    if (fuzzyEnabled && this.fzhCharTable.containsKey(c)) {
      if (fuzzyOnly) {
        result.addAll(this.fzhCharTable.get(c));
      } else {
        result.add(this.fzhCharTable.get(c).get(0));
      }
    }
    // For an unknown character the placeholder uses the character as pinyin, start and tail, with
    // its hex code as code. For 'A' the code is "41".
    if (result.isEmpty()) {
      String unk = c.toString();
      result.add(new ZhCharInfo(unk, unk, unk, Integer.toHexString(c), ZhCharType.RARELY_USED.value()));
    }
    return result;
  }
}
