/*
 * Turns a text query into fixed-length integer arrays for a model: vocabulary ids and a matching
 * mask. getInstance builds one shared instance and loads the classpath vocabulary into a static
 * map. getQueryInput and getQueryMask split the query into single characters, wrap it in [CLS] and
 * [SEP], and pad or truncate the result to MAX_LENGTH. After release, a later getInstance builds a
 * new instance and reloads the vocabulary.
 */
package com.xiaomi.ai.eos.preprocess;

import com.xiaomi.ai.eos.utils.ConfigUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryInputProcess {
    private final static Logger LOGGER = LoggerFactory.getLogger(QueryInputProcess.class);
    private static volatile QueryInputProcess queryInputProcess = null;
    /**
     * Shared by all instances. release empties it in place, so an instance kept after release maps
     * every token to 1.
     */
    private static Map<String,Integer> word2idMap;
    private int MAX_LENGTH = ConfigUtil.max_seq_length;

    public static QueryInputProcess getInstance() {
        try{
            if (queryInputProcess == null) {
                synchronized (QueryInputProcess.class) {
                    if (queryInputProcess == null) {
                        QueryInputProcess instance = new QueryInputProcess();
                        // The vocabulary is loaded only on the first successful creation. If
                        // loading throws, the instance is not published and a later call tries
                        // again.
                        word2idMap=loadWord2Id(QueryInputProcess.class.getResourceAsStream("/vocab.txt"));
                        queryInputProcess = instance;
                    }
                }
            }
        }
        catch (Exception e){
            LOGGER.error("queryInputProcess init error:{}", e);
        }
        return queryInputProcess;
    }

    /**
     * Ids follow line order: the first tab-separated field of each line maps to the map's size
     * before insertion. Lines "a\tx" and "b" give a=0 and b=1. A read failure is logged, and the
     * entries read so far are returned.
     */
    private static Map<String,Integer> loadWord2Id(InputStream inputStream){
        Map<String,Integer> word2Id=new HashMap<>();
        try {
            String line = null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                String term = line.split("\t")[0];
                word2Id.put(term,word2Id.size());
            }
            reader.close();
        }catch (Exception e){
            LOGGER.error("loadWord2Id error:{}", e);
        }
        return word2Id;
    }

    /**
     * With five tokens and MAX_LENGTH 32, the result is five 1s followed by 27 0s. Tokens past
     * MAX_LENGTH are dropped.
     */
    public int[] getMaskId(List<String> input){
        int[] result = new int[MAX_LENGTH];
        for(int i = 0; i < MAX_LENGTH; ++i) {
            result[i] = 0;
        }
        try {
            for (int i = 0; i < input.size() && i < MAX_LENGTH; i++){
                result[i] = 1;
            }
        } catch (Exception e) {
            LOGGER.error("getMaskId error:{}", e);
        }
        return result;
    }

    public int[] getQueryInput(String query) {
        List<String> inputList = new ArrayList<>(Arrays.asList(query.split("")));
        inputList.add(0,"[CLS]");
        inputList.add("[SEP]");
        // For "abc" the tokens are [CLS], a, b, c, [SEP], then zero padding. A query longer than
        // MAX_LENGTH - 2 chars loses [SEP] and its tail.
        int[] input = getWord2Id(inputList,word2idMap);
        LOGGER.info("queryInput getWord2Id top elements:{}", Arrays.toString(Arrays.copyOfRange(input, 0, MAX_LENGTH)));
        return input;
    }

    public int[] getQueryMask(String query) {
        List<String> inputList = new ArrayList<>(Arrays.asList(query.split("")));
        inputList.add(0,"[CLS]");
        inputList.add("[SEP]");
        int[] output = getMaskId(inputList);
        LOGGER.info("queryInput getMaskId top elements:{}", Arrays.toString(Arrays.copyOfRange(output, 0, MAX_LENGTH)));
        return output;
    }

    public int[] getWord2Id(List<String> input,Map<String,Integer> map) {
        int[] result = new int[MAX_LENGTH];
        for(int i = 0; i < MAX_LENGTH ; ++i) {
            if(i < MAX_LENGTH) result[i] = 0;
        }
        try {
            for (int i = 0; i < input.size() && i < MAX_LENGTH; i++){
                // Tokens not in the vocabulary become 1, while padding positions stay 0.
                result[i] = map.getOrDefault(input.get(i),1);
            }

        } catch (Exception e) {
            LOGGER.error("getWord2Id error:{}", e);
        }
        return result;
    }

    public void release() {
        word2idMap.clear();
        if (queryInputProcess != null) {
            queryInputProcess = null;
        }
    }


}
