/*
 * Parses a template string such as "U01:%x[-1,0]/%x[0,0]" into a name and an n-by-2 offset table.
 * The constructor runs the parse once, and the getters return its results. When the string has no
 * colon, the whole string becomes the name and the offsets stay null.
 */
package com.xiaomi.ai.nlp.utils;

/**
 * crf++ template 格式
 */
public class CrfTemplate {
  private int[][] offsets = null;
  private String templateStr = new String();
  private String templateName = new String();

  public CrfTemplate(String gram) {
    format(gram);
  }

  private void format(String template) {
    templateStr = template;
    // The split limit of 2 means only the first colon separates the name. For the example above
    // this gives the name "U01" and offsets {{-1,0},{0,0}}.
    String[] templateInfo = template.split(":", 2);
    if (templateInfo.length <= 1) {
      templateName = template;
      return;
    }
    templateName = templateInfo[0];

    String[] gramInfos = templateInfo[1].split("/");
    offsets = new int[gramInfos.length][2];
    for (int i = 0; i < gramInfos.length; i++) {
      parseGramInfo(gramInfos[i], offsets[i]);
    }
  }

  private void parseGramInfo(String gramStr, int[] gram) {
    if (!gramStr.startsWith("%x[") || !gramStr.endsWith("]")) {
      throw new IllegalArgumentException(
          "gram not startsWith('%x[') or not endsWith(']'), gram: "
              + gramStr + ", offset.length:" + gram.length);
    }
    // Every "]" in the gram is removed, not only the closing one.
    gramStr = gramStr.replace("%x[", "").replace("]", "");
    String[] gramInfo = gramStr.split(",");
    // Each row holds exactly two ints, so every gram needs exactly two comma-separated numbers,
    // for example "%x[-1,0]".
    if (gramInfo.length != gram.length) {
      throw new IllegalArgumentException(
          "gram number length error, gram: "
              + gramStr + ", offset.length:" + gram.length);
    }
    for (int i = 0; i < gramInfo.length; i++) {
      try {
        gram[i] = Integer.parseInt(gramInfo[i].trim());
      } catch (NumberFormatException e) {
        // The rethrown exception carries the stripped gram text, so the bad template piece shows
        // in the message.
        throw new NumberFormatException(
            "gram number is not int: " + gramStr);
      }
    }
  }

  public int[][] getOffsets() {
    return offsets;
  }

  public String getTemplateName() {
    return templateName;
  }

  public String getTemplateStr() {
    return templateStr;
  }
}
