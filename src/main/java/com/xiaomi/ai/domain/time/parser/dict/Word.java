/*
 * Holds one dictionary line: the phrase, normalized value, synonyms and extra text, which the
 * constructor also splits into a key-to-value map.
 */
package com.xiaomi.ai.domain.time.parser.dict;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 词典中的词条类
 */
public class Word {
    public String token;    //短语
    public String value;    //归一词
    public List<String> syns;   //同义词
    public Map<String, String> extraMap;
    public String extra;    //附加信息

    public Word(String token, String value, List<String> syns, String extra) {
        this.token = token;
        this.value = value;
        this.syns = syns;
        this.extra = extra;

        // 附加信息格式为 key:value，用;分割
        String[] tmp = extra.split(";");
        this.extraMap = new HashMap<>();
        for(String t: tmp) {
            String[] c = t.split(":");
            // Only pieces with exactly one colon are kept, so "a:1;b;c:2:3" maps just a to 1.
            if(c.length == 2) {
                this.extraMap.put(c[0], c[1]);
            }
        }
    }
}
