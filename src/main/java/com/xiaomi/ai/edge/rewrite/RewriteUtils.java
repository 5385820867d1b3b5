package com.xiaomi.ai.edge.rewrite;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.intent.IntentUtils;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlp.factoid.utils.NumberConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RewriteUtils {
  public static String caseNormalize(String input) {
    return input.toLowerCase();
  }

  public static String numNormalize(String input) {
    return NumberConverter.normZhDigitsToArabic(input);
  }

  public static String puncNormalize(String input) {
    return input.replaceAll("[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥× ]", "");
  }

  public static boolean judgeMatchPattern(String str, String patternStr)  {
    List<Pattern> patterns = new ArrayList<>();
    for (String pStr : patternStr.split("@")) {
      Pattern p = Pattern.compile(pStr);
      patterns.add(p);
    }
    boolean ifMatched = false;
    for(Pattern pattern : patterns) {
      ifMatched |= pattern.matcher(str).find();
    }
    return ifMatched;
  }

  public static final String REPLACE_ENTITY_SEP = "\u0001";
  public static void loadRewritePairsResource(String path, EntityReplaceRewriter replacer) throws IOException {
    InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream(path);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String line;
    Map<String, String> replacePairMap = new HashMap<>();
    while ((line = reader.readLine()) != null) {
      if (line.startsWith("#") || line.isEmpty()) {
        continue;
      }
      line = line.trim();
      String[] replaceEntitys = line.split("\t");

      if (line.isEmpty() || replaceEntitys.length < 2) {
        continue;
      }
      String originQuery = replaceEntitys[0];
      String entity = replaceEntitys[1];
      originQuery = normalize(originQuery);
      if (!replacePairMap.containsKey(originQuery)) {
        replacePairMap.put(originQuery, entity);
      }
    }
    replacer.setReplacePairMap(replacePairMap);
    reader.close();
  }

  public static String normalize(String query) {
    return numNormalize(caseNormalize(puncNormalize(query)));
  }

  public static String pickLongestStr(Set<Object> words) {
    String longestStr = null;
    for (Object word : words) {
      String wordStr = word.toString();
      if (longestStr == null || longestStr.length() < wordStr.length()) {
        longestStr = wordStr;
      }
    }
    return longestStr;
  }

  public static void setRewriteDebugInfo(ObjectNode debug, String oriQ, String result, String source) {
    ObjectNode noticeInfo = IntentUtils.objectMapper.createObjectNode();
    noticeInfo.put("origin_query", oriQ);
    noticeInfo.put("rewrite_query", result);
    noticeInfo.put("method", source);
    debug.put("rewrite_infos", noticeInfo);
  }
}
