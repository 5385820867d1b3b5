/*
 * Classifies recognised festival mentions by region, zh-CN or zh-TW. Two festival lists are read
 * from bundled resources when the class loads: a name plus optional nicknames per line.
 * groupFactoid buckets candidate slots by text span. regionFestivalFilter keeps the non-festival
 * slots and picks at most one festival candidate for the region. It then asks isNeedToBeFiltered
 * whether that festival belongs to the other region's list, in which case the candidate is
 * dropped.
 */
package com.xiaomi.ai.domain.time.util;

import com.xiaomi.ai.domain.time.parser.slot.SlotEntity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocaleUtils.class);
    public static final String codeTW = "zh-TW";
    public static final String codeCN = "zh-CN";
    private static final String regionTW = "台湾";
    /**
     * Both maps are built once during class initialisation; if a resource cannot be read, its map
     * stays empty and nothing is ever filtered against it.
     */
    private static final Map<String, FestivalInfo> festivalInfoMapCN = loadFestivals("/time/data/festivals-zh_CN.txt");
    private static final Map<String, FestivalInfo> festivalInfoMapTW = loadFestivals("/time/data/festivals-zh_tw.txt");

    /**
     * normName is the key in the loaded maps; nickName defaults to an empty list so that
     * contains() works for lines without nicknames.
     */
    static class FestivalInfo {
        String normName;
        String token;
        List<String> nickName = new ArrayList<>();
    }

    /**
     * Strips a leading regionTW prefix once, except for the one listed festival whose full name
     * starts with that prefix.
     */
    public static String cutHeadTW(String in) {
        String out = in;
        if (in.startsWith(regionTW) && !in.equals("台湾光复节")) {
            out = in.replaceFirst(regionTW, "");
        }
        return out;
    }

    /**
     * Packs each span into one int key, begin * 10000 + end; begin 3 and end 7 give 30007.
     * Distinct spans get distinct keys while end stays below 10000, and slots with the same span
     * share a list in input order.
     */
    public static Map<Integer, List<SlotEntity>> groupFactoid(List<SlotEntity> factoids) {
        Map<Integer, List<SlotEntity>> map = new HashMap<>();
        for (SlotEntity factoid : factoids) {
            int codedBeginIndex = factoid.getBeginIndex() * 10000 + factoid.getEndIndex();
            if (!map.containsKey(codedBeginIndex)) {
                List<SlotEntity> factoidList = new LinkedList<>();
                factoidList.add(factoid);
                map.put(codedBeginIndex, factoidList);
            } else {
                map.get(codedBeginIndex).add(factoid);
            }
        }
        return map;
    }

    /**
     * A festival is rejected when its name matches, as a norm name or nickname, an entry in the
     * other region's list. Every entry is scanned, so one match anywhere sets the result.
     */
    public static Boolean isNeedToBeFiltered(String festival, String region) {
        Boolean ret = false;
        switch (region) {
            case codeTW: {
                for (Map.Entry<String, FestivalInfo> entry : festivalInfoMapCN.entrySet()) {
                    FestivalInfo info = entry.getValue();
                    if (festival.equals(info.normName) || info.nickName.contains(festival)) {
                        ret = true;
                    }
                }
                break;
            }
            // Any region other than codeTW, including codeCN, is checked against the TW list, and
            // names carrying the regionTW prefix are rejected as well.
            case codeCN:
            default: {
                for (Map.Entry<String, FestivalInfo> entry : festivalInfoMapTW.entrySet()) {
                    FestivalInfo info = entry.getValue();
                    if (festival.equals(info.normName) || info.nickName.contains(festival)) {
                        ret = true;
                    }
                }
                if (festival.startsWith(regionTW)) {
                    ret = true;
                }
                break;
            }
        }
        return ret;
    }

    /**
     * Each line is split on commas: "A,B|C" gives norm name A with nicknames B and C. Lines with
     * three or more fields are skipped, and a repeated norm name replaces the earlier entry.
     */
    private static Map<String, FestivalInfo> loadFestivals(String path) {
        Map<String, FestivalInfo> map = new HashMap<>();
        InputStream festivalRuleStream = LocaleUtils.class.getResourceAsStream(path);
        String line;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(festivalRuleStream, StandardCharsets.UTF_8))) {
            while ((line = br.readLine()) != null) {
                String[] items = line.split(",");
                if (items.length == 1 || items.length == 2) {
                    FestivalInfo info = new FestivalInfo();
                    info.normName = items[0];
                    if (items.length == 2) {
                        info.nickName = Arrays.asList(items[1].split("\\|"));
                    }
                    map.put(info.normName, info);
                }
            }
        } catch (Exception e) {
            // ignore exception
        }
        return map;
    }

    /**
     * The first pass keeps slots whose JSON has no festivalFlag or has it false. A slot whose JSON
     * does not parse is logged and dropped.
     */
    public static List<SlotEntity> regionFestivalFilter(String region, List<SlotEntity> factoidList) {
        List<SlotEntity> result = new LinkedList<>();
        for (SlotEntity factoid : factoidList) {
            String factJson = factoid.getSlotValue();
            try {
                JSONObject obj = new JSONObject(factJson);
                if (!obj.has("festivalFlag")) {
                    result.add(factoid);
                    continue;
                }
                if (!obj.getBoolean("festivalFlag")) {
                    result.add(factoid);
                    continue;
                }
            } catch (JSONException e) {
                LOGGER.warn("Json format error", e);
            }
        }
        SlotEntity matchedFactoid = null;
        // A lone slot is the candidate whatever its flag. With several slots, the first one that
        // suits the region wins: for zh-TW a flagged name with the regionTW prefix, for other
        // regions any name without the prefix.
        if (factoidList.size() == 1) {
            matchedFactoid = factoidList.get(0);
        } else {
            try {
                for (SlotEntity factoid : factoidList) {
                    String factJson = factoid.getSlotValue();
                    JSONObject obj = new JSONObject(factJson);
                    FestivalInfo info = new FestivalInfo();
                    info.token = obj.getString("token");
                    info.normName = obj.getString("norm_token");
                    boolean festivalFlag = obj.getBoolean("festivalFlag");
                    if (festivalFlag && region.equals(codeTW) && info.normName.startsWith(regionTW)) {
                        matchedFactoid = factoid;
                        break;
                    } else if (!region.equals(codeTW) && !info.normName.startsWith(regionTW)) {
                        matchedFactoid = factoid;
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("factoid format is error", e);
                return result;
            }
            if (matchedFactoid == null) {
                return result;
            }
        }
        try {
            String factoidJson = matchedFactoid.getSlotValue();
            JSONObject factObj = new JSONObject(factoidJson);
            String festival = factObj.getString("norm_token");
            String token = factObj.getString("token");
            // The contains check keeps a lone non-festival candidate, already added in the first
            // pass, from appearing twice.
            if (!result.contains(matchedFactoid) && !LocaleUtils.isNeedToBeFiltered(festival, region)) {
                result.add(matchedFactoid);
            }
        } catch (JSONException ignored) {
        }
        return result;
    }
}
