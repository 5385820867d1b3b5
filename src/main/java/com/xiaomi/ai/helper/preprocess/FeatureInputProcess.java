/*
 * Turns an ASR n-best list into a fixed numeric feature vector. getRuleKeyMap packs the query and
 * its scored candidates into a map with the query first. processGlobalNbestFeature converts the
 * first five candidates to toneless pinyin with getPingYin and scores each pair with both
 * CaculateCharDiff overloads. getFeatureInput then appends the candidate count and the query
 * confidence. getPingYin uses the static output format that getInstance creates, so getInstance
 * must run before any features are computed.
 */
package com.xiaomi.ai.helper.preprocess;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureInputProcess {
    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureInputProcess.class);
    private static volatile FeatureInputProcess featureInputProcess = null;
    private static PinyinHelper pinyinHelper;
    /**
     * Created only by getInstance and shared by every getPingYin call, which resets its case, tone
     * and ü options before each use; while it is null, getPingYin throws a NullPointerException.
     */
    private static HanyuPinyinOutputFormat hanyuPinyinOutputFormat;

    /**
     * Fraction of the shorter string's characters that never occur in the longer one, from 0 (all
     * shared) to 1 (none shared); a null argument, an empty string or an exception gives 0.
     */
    public static double CaculateCharDiff(String s1, String s2) {
        double scores = 0.0D;

        try {
            if (s1 != null && s2 != null) {
                if (s1.length() == 0 || s2.length() == 0) {
                    return scores;
                }

                String tmp;
                // After this step s1 is the longer string; with equal lengths the two are swapped,
                // so s2 then holds the original s1.
                if (s1.length() > s2.length()) {
                    tmp = s1;
                } else {
                    tmp = s1;
                    s1 = s2;
                    s2 = tmp;
                }

                // Only the key set matters, so a character repeated in s1 is stored once.
                HashMap<Character, Integer> m = new HashMap();

                int count;
                for(count = 0; count < s1.length(); ++count) {
                    m.put(s1.charAt(count), 1);
                }

                count = 0;

                for(int i = 0; i < s2.length(); ++i) {
                    if (!m.containsKey(s2.charAt(i))) {
                        ++count;
                    }
                }

                // For "语音" against "雨音" (equal lengths, so swapped) only 语 is missing from the
                // other string: 1 / 2 = 0.5.
                scores = (double)count * 1.0D / (double)s2.length();
            }
        } catch (Exception e) {
            LOGGER.info("CalulateCharDiff error:{}", e);
        }

        return scores;
    }
    /**
     * Same ratio over whole tokens such as pinyin syllables. Unlike the String overload, null or
     * empty input gives 1.0, while an exception gives 0.0.
     */
    public static double CaculateCharDiff(String[] s1, String[] s2) {
        double scores = 1.0D;
        try{
            if(s1 == null || s2 == null || s1.length == 0 || s2.length == 0) {
                return scores;
            }
            int count = 0;
            if (s1.length > s2.length) {
                String[] tmp = new String[s1.length];
            } else {
                String[] tmp = s1;
                s1 = s2;
                s2 = tmp;
            }
            HashMap<String, Integer> m = new HashMap<>();
            for(int i = 0; i < s1.length; i++) {
                m.put(s1[i], 1);
            }
            count = 0;
            for(int i = 0; i < s2.length; i++) {
                if(!m.containsKey(s2[i])) {
                    count += 1;
                }
            }
            scores = 1.0 * count / s2.length;
        } catch (Exception e) {
            LOGGER.info("CalulateCharDiff,error:{}", e);
            scores = 0.0D;
        }
        return scores;
    }

    /**
     * Builds the 22-value model input: slots 0–19 copy the pairwise rank features, slot 20 holds
     * the n-best size and slot 21 holds the query confidence. The map must hold "nbest2" as a List
     * and "asr_confidence" as a Float, which is what getRuleKeyMap produces.
     */
    public static float[] getFeatureInput(Map<String, Object> ruleKeyMap) {
        float[] speechFeatureList = new float[22];
        double[] rankFeature = processGlobalNbestFeature(ruleKeyMap);
        for (int i = 0,j=0; i < rankFeature.length; i++,j++) {
            speechFeatureList[j] = (float) rankFeature[i];
        }
        List<String> nbest2 = (List<String>)ruleKeyMap.get("nbest2");
        speechFeatureList[20] = nbest2.size();
        // The cast unboxes the stored Float; a missing key or another numeric type throws here,
        // outside any try block.
        float confidence= (float) ruleKeyMap.get("asr_confidence");
        speechFeatureList[21] = confidence;

        LOGGER.debug("speechFeatureList:{}, confidence:{}", Arrays.toString(speechFeatureList), confidence);
        return speechFeatureList;
    }

    public static FeatureInputProcess getInstance() {
        try{
            if (featureInputProcess == null) {
                hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
                featureInputProcess = new FeatureInputProcess();
            }
        } catch (Exception e) {
            LOGGER.error("featureInputProcess init error:{}", e);
        }
        return featureInputProcess;
    }

    /**
     * Lowercase, toneless pinyin for each Chinese character, with ü written as v; other characters
     * are copied as they are. An underscore goes before every Chinese character except at index 0,
     * so "语音" gives "yu_yin", "a语" gives "a_yu", but "语a" gives "yua".
     */
    public static String getPingYin(String content)  {
        char[] charArray = content.toCharArray();
        String[] pinyin = new String[charArray.length];
        hanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        hanyuPinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        hanyuPinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        String result="";
        for (int i = 0, len = charArray.length; i < len; i++) {
            try {
                // 判断是否为汉字字符
                if (Character.toString(charArray[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(charArray[i], hanyuPinyinOutputFormat);
                    if (i > 0){
                        result = result + "_";
                    }
                    result = result + pinyin[0];
                } else {
                    result = result + Character.toString(charArray[i]);
                }
            } catch (Exception e) {
                LOGGER.error("processGlobalNbestFeature getPingYin error:{}", e);
                // A failure stops the loop and returns the pinyin built so far, dropping the rest
                // of the text.
                break;
            }
        }
        return result;
    }

    /**
     * @return  "asr_confidence": 0,
     "nbest2": [
     "语音",
     "语",
     "雨音"
     ]
     */
    public static Map<String, Object> getRuleKeyMap(String query, List<AbstractMap.SimpleImmutableEntry<String, Float>> listConfidences) {
        // Stays 0 unless some candidate equals the query; if several candidates match, the
        // confidence of the last one wins.
        float value = 0.0f;
        Map<String, Object> result = new HashMap<>();
        AbstractMap.SimpleImmutableEntry confidenceEntity;
        List<String> nbestList = new ArrayList<>();
        if(listConfidences.size() > 0) {
            for(int i = 0; i < listConfidences.size(); i++){
                confidenceEntity = listConfidences.get(i);
                String key = (String)confidenceEntity.getKey();
                Float confi = (Float)confidenceEntity.getValue();
                if (key.equals(query)) {
                    value = confi;
                }
                nbestList.add(key);
            }
        }
        result.put("asr_confidence", value);
        String nbestElement1 = "";
        // 确保result里面的元素第一个为query
        if (nbestList.size() > 0) {
            nbestElement1 = nbestList.get(0);
        }
        // Puts the query in front when it is not already the top candidate, so it can appear
        // twice: query "语音" with candidates 雨音 (0.8) and 语音 (0.6) gives nbest2 [语音, 雨音, 语音] and
        // asr_confidence 0.6. An empty candidate list stays empty.
        if(nbestList.size() > 0 && !query.equals(nbestElement1)) {
            nbestList.add(0, query);
        }
        result.put("nbest2", nbestList);
        return result;
    }

    /**
        计算候选词之间的全局排序特征：候选词两两之间按拼音和按字符的差异比例
     */
    public static double[] processGlobalNbestFeature(Map<String, Object> ruleKeyMap) {
        // Slots 0–9 hold pinyin-syllable differences and slots 10–19 hold character differences,
        // for the pairs (1,2), (1,3), (2,3), (1,4), (2,4), (3,4), (1,5), (2,5), (3,5), (4,5).
        // Pairs with a missing candidate stay 0, and candidates after the fifth are ignored.
        double[] rankFeature = new double[20];
        LOGGER.info("ruleKeyMap:{}", ruleKeyMap.toString());
        try {
            List<String> nbest2 = (List<String>)ruleKeyMap.get("nbest2");
            if(nbest2.size() < 2) {
                return rankFeature;
            }
            String candidate1r = nbest2.get(0);
            String candidate2r = nbest2.get(1);
            String candidate1 = getPingYin(candidate1r);
            String candidate2 = getPingYin(candidate2r);

            // Splitting on getPingYin's underscores gives syllable tokens such as [yu, yin];
            // non-Chinese characters stay joined to a neighbouring token.
            String[] candidate1Array = candidate1.split("_");
            String[] candidate2Array = candidate2.split("_");
            rankFeature[0] = CaculateCharDiff(candidate1Array, candidate2Array);
            rankFeature[10] = CaculateCharDiff(candidate1r, candidate2r);

            if (nbest2.size() >= 3) {
                String candidate3r = nbest2.get(2);
                String candidate3 = getPingYin(candidate3r);
                String[] candidate3Array = candidate3.split("_");
                rankFeature[1] = CaculateCharDiff(candidate1Array, candidate3Array);
                rankFeature[2] = CaculateCharDiff(candidate2Array, candidate3Array);
                rankFeature[11] = CaculateCharDiff(candidate1r, candidate3r);
                rankFeature[12] = CaculateCharDiff(candidate2r, candidate3r);

                if (nbest2.size() >= 4) {
                    String candidate4r = nbest2.get(3);
                    String candidate4 = getPingYin(candidate4r);
                    String[] candidate4Array = candidate4.split("_");

                    rankFeature[3] = CaculateCharDiff(candidate1Array, candidate4Array);
                    rankFeature[4] = CaculateCharDiff(candidate2Array, candidate4Array);
                    rankFeature[5] = CaculateCharDiff(candidate3Array, candidate4Array);

                    rankFeature[13] = CaculateCharDiff(candidate1r, candidate4r);
                    rankFeature[14] = CaculateCharDiff(candidate2r, candidate4r);
                    rankFeature[15] = CaculateCharDiff(candidate3r, candidate4r);

                    if (nbest2.size() >= 5) {
                        String candidate5r = nbest2.get(4);
                        String candidate5 = getPingYin(candidate5r);
                        String[] candidate5Array = candidate5.split("_");

                        rankFeature[6] = CaculateCharDiff(candidate1Array, candidate5Array);
                        rankFeature[7] = CaculateCharDiff(candidate2Array, candidate5Array);
                        rankFeature[8] = CaculateCharDiff(candidate3Array, candidate5Array);
                        rankFeature[9] = CaculateCharDiff(candidate4Array, candidate5Array);

                        rankFeature[16] = CaculateCharDiff(candidate1r, candidate5r);
                        rankFeature[17] = CaculateCharDiff(candidate2r, candidate5r);
                        rankFeature[18] = CaculateCharDiff(candidate3r, candidate5r);
                        rankFeature[19] = CaculateCharDiff(candidate4r, candidate5r);
                    }
                }
            }
        } catch(Exception e) {
            // An exception keeps the slots filled so far and leaves the rest at 0.
            LOGGER.error("processGlobalNbestFeature error:{}", e);
        }
        return rankFeature;
    }

    /**
     * After this call getPingYin throws and processGlobalNbestFeature returns all zeros, until
     * getInstance runs again.
     */
    public void release() {
        if(hanyuPinyinOutputFormat != null) {
            hanyuPinyinOutputFormat = null;
        }
        if(featureInputProcess != null) {
            featureInputProcess = null;
        }
    }
}
