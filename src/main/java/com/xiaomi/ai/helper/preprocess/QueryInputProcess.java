/*
 * Maps a query's characters to integer ids for model input. On its first call, getInstance loads a
 * tab-separated table of characters and ids from the classpath resource /char2index.txt into a
 * static map. getQueryInput splits text into single characters, and getWord2Id turns them into a
 * fixed 20-slot array. release clears that shared map, and the next getInstance reloads it.
 */
package com.xiaomi.ai.helper.preprocess;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryInputProcess {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryInputProcess.class);
    private static volatile QueryInputProcess queryInputProcess = null;
    private static Map<String, Integer> word2idMap;
    private int MAX_LENGTH = 20;

    public static QueryInputProcess getInstance() {
        try{
            if (queryInputProcess == null) {
                word2idMap = loadWord2Id(QueryInputProcess.class.getResourceAsStream("/char2index.txt"));
                queryInputProcess = new QueryInputProcess();
            }
        } catch (Exception e) {
            LOGGER.error("queryInputProcess init error:{}", e);
        }
        return queryInputProcess;
    }

    /**
     * Keeps only lines with exactly two tab-separated fields, and a later duplicate key replaces
     * the earlier one; a non-numeric id stops reading and returns the entries loaded so far. Bytes
     * are decoded with the platform default charset.
     */
    private static Map<String, Integer> loadWord2Id(InputStream is) {
        Map<String, Integer> word2id = new HashMap<>();
        try {
            BufferedReader file_reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while((line = file_reader.readLine()) != null) {
                String[] items = line.split("\t");
                if (items.length != 2) {
                    continue;
                }
                word2id.put(items[0], Integer.valueOf(items[1]));
            }
            file_reader.close();
        } catch (Exception e) {
            LOGGER.error("loadWord2Id error:{}", e);
        }
        return word2id;
    }

    public int[] getQueryInput(String rawText) {
        List resultEntries = Arrays.asList(rawText.split(""));
        int[] queryInput = getWord2Id(resultEntries, word2idMap);
        LOGGER.debug("queryInput getWord2Id top elements:{}", Arrays.toString(Arrays.copyOfRange(queryInput,0, MAX_LENGTH)));
        return queryInput;
    }

    /**
     * Slot i holds the id of the i-th character: 1 for characters not in the table, 0 past the end
     * of the text, and text beyond 20 characters is cut off. For example, "你好" gives [id(你),
     * id(好), 0, …, 0].
     */
    public int[] getWord2Id(List<String> inputs, Map<String, Integer> word2idMap) {
        final int UNK_ID = 1;
        final int EMPTY_ID = 0;
        int[] results = new int[MAX_LENGTH];
        for(int i = 0; i < MAX_LENGTH; i++) {
            results[i] = EMPTY_ID;
        }
        try{
            for (int i = 0; i < inputs.size() && i < MAX_LENGTH; i++) {
                results[i] = word2idMap.getOrDefault(inputs.get(i), UNK_ID);
            }
        } catch (Exception e) {
            LOGGER.error("getWord2Id error:{}", e);
        }
        return results;
    }

    public void release() {
        if(word2idMap != null && word2idMap.size()>0) {
            word2idMap.clear();
        }
        if(queryInputProcess != null) {
            queryInputProcess = null;
        }
    }
}
