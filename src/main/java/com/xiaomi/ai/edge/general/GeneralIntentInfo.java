/*
 * Mutable result of parsing one query: intent type and score, keyword slot and regex match.
 */
package com.xiaomi.ai.edge.general;

import java.util.regex.Matcher;

public class GeneralIntentInfo {

  public String intentType = GeneralRuleParser.OTHER;

  public double intentScore = 0.0;

  public String query;

  public String keyword = "";

  public String keywordRawValue;

  public Matcher matcher;
}
