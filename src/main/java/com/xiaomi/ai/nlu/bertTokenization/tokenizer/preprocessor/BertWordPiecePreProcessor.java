package com.xiaomi.ai.nlu.bertTokenization.tokenizer.preprocessor;

/**
 * Normalises a query into the space separated tokens a JSGF grammar matches: control characters
 * go, every kind of white space becomes one space, each CJK character stands alone and a run of
 * other characters (a Latin word, a number) stays one token.
 */
public class BertWordPiecePreProcessor {

  /**
   * lowerCase also lower-cases the text, so "Play" in a query matches "play" in a grammar.
   */
  public String preProcess(String text, boolean lowerCase) {
    StringBuilder sb = new StringBuilder(text.length() * 2);
    int i = 0;
    while (i < text.length()) {
      int cp = text.codePointAt(i);
      i += Character.charCount(cp);
      if (cp == 0 || cp == 0xFFFD || isControl(cp)) {
        continue;
      }
      if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) {
        appendSpace(sb);
      } else if (isCjk(cp)) {
        appendSpace(sb);
        sb.appendCodePoint(cp);
        sb.append(' ');
      } else {
        sb.appendCodePoint(lowerCase ? Character.toLowerCase(cp) : cp);
      }
    }
    int end = sb.length();
    while (end > 0 && sb.charAt(end - 1) == ' ') {
      end--;
    }
    return sb.substring(0, end);
  }

  private static void appendSpace(StringBuilder sb) {
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
      sb.append(' ');
    }
  }

  /**
   * Tab, new line and carriage return count as white space, not as control characters.
   */
  private static boolean isControl(int cp) {
    if (cp == '\t' || cp == '\n' || cp == '\r') {
      return false;
    }
    int type = Character.getType(cp);
    return type == Character.CONTROL || type == Character.FORMAT;
  }

  /**
   * The CJK Unified Ideographs blocks with their extensions and the compatibility ideographs.
   */
  private static boolean isCjk(int cp) {
    return (cp >= 0x4E00 && cp <= 0x9FFF)
        || (cp >= 0x3400 && cp <= 0x4DBF)
        || (cp >= 0x20000 && cp <= 0x2A6DF)
        || (cp >= 0x2A700 && cp <= 0x2CEAF)
        || (cp >= 0xF900 && cp <= 0xFAFF)
        || (cp >= 0x2F800 && cp <= 0x2FA1F);
  }
}
