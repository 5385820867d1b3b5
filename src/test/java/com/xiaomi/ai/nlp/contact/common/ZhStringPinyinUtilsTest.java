/*
 * Checks the conversion of Chinese names into pinyin readings: one result for each combination of
 * character readings, syllables split into initial and final, and fuzzy variants when they are
 * asked for.
 */
package com.xiaomi.ai.nlp.contact.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Contact names to pinyin, from the table in pinyin/hzpy-utf8.txt.
 */
public class ZhStringPinyinUtilsTest {

    /**
     * Keeps only each result's pinyin without delimiters, in result order.
     */
    private static List<String> pinyins(List<ZhStringPinyinUtils.PinyinResult> results) {
        List<String> list = new ArrayList<>();
        for (ZhStringPinyinUtils.PinyinResult r : results) {
            list.add(r.getPinyinNoDelimiter());
        }
        return list;
    }

    @Test
    public void everyReadingAndFuzzyVariants() {
        ZhStringPinyinUtils utils = ZhStringPinyinUtils.getInstance();
        List<ZhStringPinyinUtils.PinyinResult> plain = utils.translateChinese2Pinyins("张长安");
        // 长 has two readings.
        assertEquals(2, plain.size());
        assertTrue(pinyins(plain).contains("zhangzhangan"));
        assertTrue(pinyins(plain).contains("zhangchangan"));
        // Characters are joined by underscores and each is split into initial,final, with an empty
        // initial for the syllable that starts with a vowel; the tones follow the same order.
        assertEquals("zh,ang_ch,ang_,an", plain.get(1).getPinyin());
        assertEquals("1_2_1", plain.get(1).getTones());

        // Fuzzy initials and finals: zh/z, ang/an.
        List<String> fuzzy = pinyins(utils.translateChinese2Pinyins("张", true));
        assertTrue(fuzzy.toString(), fuzzy.contains("zang") && fuzzy.contains("zhan") && fuzzy.contains("zan"));
    }
}
