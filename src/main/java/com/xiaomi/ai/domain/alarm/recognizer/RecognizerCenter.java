/*
 * Routes a query through per-concept recognizers and gathers their results. The constructor
 * registers six recognizer singletons under "sys.*" keys. extract splits a ';'-separated concept
 * list and runs each recognizer in list order. Before the next recognizer runs, every recognized
 * token is masked with '#' of equal length, so a span is not claimed twice and every result's
 * indices stay valid against the original query. filter then narrows a result list to one concept
 * by substring tests on each result's system concept.
 */
package com.xiaomi.ai.domain.alarm.recognizer;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecognizerCenter {

  private Map<String, Recognizer> recognizerMap = new HashMap<>();

  public RecognizerCenter() throws Exception {
    recognizerMap.put("sys.datetime", DateTimeRecognizer.getInstance());
    recognizerMap.put("sys.time", TimeRecognizer.getInstance());
    recognizerMap.put("sys.duration", DurationRecognizer.getInstance());
    recognizerMap.put("sys.circle", CircleRecognizer.getInstance());
    recognizerMap.put("sys.offset", OffsetRecognizer.getInstance());
    recognizerMap.put("sys.event", EventRecognizer.getInstance());
  }

  /**
   * Matching is by substring, so target "sys.time" also accepts "sys.datetime", "sys.duration" and
   * "sys.offset" concepts, and an unknown target matches nothing.
   */
  private Boolean matchSystemConcept(String target, String source) {
    switch (target) {
      case "sys.datetime":
        return source.contains("datetime");
      case "sys.time":
        return source.contains("time") || source.contains("duration")
            || source.contains("offset");
      case "sys.duration":
        return source.contains("duration");
      case "sys.circle":
        return source.contains("circle");
      case "sys.offset":
        return source.contains("offset");
      case "sys.event":
        return source.contains("event");
      default:
        return false;
    }
  }

  /**
   * Returns raw with its first match of mid replaced by as many '#' as mid has characters;
   * replaceFirst reads mid as a regular expression.
   */
  public static String replaceSameLength(String raw, String mid) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mid.length(); i++) {
      sb.append("#");
    }
    return raw.replaceFirst(mid, sb.toString());
  }

  /**
   * Uses the current time and the system default zone, with forPreParse set to true.
   */
  public List<RecognizeResult> extract(String conceptList, String cmd) throws Exception {
    return extract(conceptList, cmd, System
        .currentTimeMillis(), ZoneId.systemDefault().getId(), true);
  }

  public List<RecognizeResult> filter(String conceptType, List<RecognizeResult> raw) {
    ArrayList<RecognizeResult> results = new ArrayList<>();
    for (RecognizeResult rr : raw) {
      if (matchSystemConcept(conceptType, rr.getSysConcept())) {
        results.add(rr);
      }
    }
    return results;
  }

  public List<RecognizeResult> extract(String parameterType, String query, Long referTimeStamp,
      String timeZone, Boolean forPreParse)
      throws Exception {
    // Each name must be a key of recognizerMap.
    String concepts[] = parameterType.split(";");
    List<RecognizeResult> list = new ArrayList<>();
    for (String concept : concepts) {
      //对每个getInstance从query进行识别, 并将识别出来的替换入query
      List<RecognizeResult> temp = recognizerMap.get(concept)
          .extract(query, referTimeStamp, timeZone, forPreParse);
      for (RecognizeResult result : temp) {
        // Example: query "明天八点" with a result from 0 to 1 (end inclusive) becomes "##八点". The
        // length stays four, so later start and end indices still point at the same characters.
        query = query.substring(0, result.getStartIdx())
            + replaceSameLength(result.getToken(),
            result.getToken())
            + (result.getEndIdx() + 1 < query.length() ? query.substring(result.getEndIdx() + 1) : "");
      }
      list.addAll(temp);
    }
    return list;
  }

  public static List<RecognizeResult> extractEvent(String query) {
    return EventRecognizer.getInstance().extract(query);
  }

  public Boolean isEvent(String query) {
    return EventRecognizer.getInstance().isEvent(query);
  }
}
