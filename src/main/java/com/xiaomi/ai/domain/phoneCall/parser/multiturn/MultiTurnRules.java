/*
 * Regex rules that extract a slot value from a follow-up utterance. Each one returns a single
 * capture group from the first match, or null when nothing matches.
 */
package com.xiaomi.ai.domain.phoneCall.parser.multiturn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiTurnRules {

  /**
   * Anchored at both ends, so group 2 is the 1 to 30 characters left after the optional prefix;
   * longer queries give null.
   */
  private static final Pattern INFORM_PAT = Pattern.compile("^(打给|给)?(.{1,30})$");

  /**
   * Not anchored at the start, so find can match only the tail of a query. Group 6 is its last 1
   * to 6 characters.
   */
  private static final Pattern NEGATE_PAT =
      Pattern.compile(
          "(这个)?(号码|电话|人|联系人)?(不是这个|听错了|错了错了|不对不对|这个不对|错了|不对)?(号码|电话|联系人)?(应该是要打给|是要打给|是要打|应该是|要打给|打给|是打|是)(.{1,6})$");
  /**
   * Group 2 is returned as written, either digits or numeral characters, with no conversion to a
   * number.
   */
  private static final Pattern SELECT_INDEX_PAT =
      Pattern.compile("^(小爱同学|小爱|帮我)*.{0,4}第([0-9一二三四五六七八九十幺]+)(个|项|条)?.{0,3}$");

  public static String indexRule(String query) {
    Matcher m = SELECT_INDEX_PAT.matcher(query);
    if (m.find()) {
      return m.group(2);
    }
    return null;
  }

  public static String informRule(String query) {
    Matcher m = INFORM_PAT.matcher(query);
    if (m.find()) {
      return m.group(2);
    }
    return null;
  }

  public static String negateRule(String query) {
    Matcher m = NEGATE_PAT.matcher(query);
    if (m.find()) {
      return m.group(6);
    }
    return null;
  }
}
