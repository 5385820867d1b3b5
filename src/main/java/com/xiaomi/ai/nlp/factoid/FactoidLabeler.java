/*
 * Maps a query to a slot value through one shared FactoidExtractor, created when the class loads
 * with 16 threads and a 100 ms per-level timeout. label returns the slot value of an entity that
 * spans the whole query. If nothing matches or extraction fails, it returns the query itself.
 */
package com.xiaomi.ai.nlp.factoid;

import com.xiaomi.ai.nlp.factoid.entities.datetime.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FactoidLabeler {
    private static FactoidExtractor factoidExtractor;
    private static Set<String> dateSortingWords = new HashSet<String>(Arrays.asList(
            "最近", "这几天", "这几周", "这些天", "这两天", "刚才"));

    static {
        factoidExtractor = new FactoidExtractor();
        try {
            factoidExtractor.init(16);
            factoidExtractor.setExecTimeOut(100); // 100 ms
        } catch (Exception e) {
            // Thrown from a static initializer, this surfaces as an ExceptionInInitializerError
            // and leaves the class unusable.
            throw new RuntimeException(e);
        }
    }

    public static String label(String query, String recognizerResult, String slotName) {
        return label(query, recognizerResult, slotName, new DateTime());
    }

    public static String label(String query, String recognizerResult, String slotName, DateTime time) {
        // 视频领域中，若query为“最近”、“这几天”等词语，且槽位为date或year，则认为这是日期排序时间，返回des
        if (dateSortingWords.contains(query) && (recognizerResult.equals("video") || recognizerResult.equals("mobileVideo")) && (slotName.equals("date") || slotName.equals("year")) )
            return "des";
        try {
            // recognizerResult is passed as the domain for adaptation.
            List<FactoidEntity> factoidEntities = factoidExtractor.extract(query, recognizerResult, time);
            List<String> values = new ArrayList<String>();
            // Only entities whose token is the entire query count.
            for (FactoidEntity f: factoidEntities) {
                // 对于一个query，如果factoidEntities同时出现多个结果的 refValues 包含 slotName 的key，只取第一个（这些结果应该是一致的）
                if (f.getToken().equals(query)) {
                    Map<String, String> refValues = f.getRefValues();
                    if (refValues.containsKey(slotName))
                        values.add(refValues.get(slotName));
                }
            }
            if (values.size() > 0) return values.get(0);
        } catch (Exception e) {
            // nothing to do
        }
        // Reached when nothing matched or an exception was caught.
        return query;
    }
}
