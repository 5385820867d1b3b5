/*
 * Filters date factoids by festival region, using two festival tables (mainland and Taiwan) loaded
 * once from classpath text files when the class initializes. groupFactoid buckets slot entities by
 * text span. For one bucket, regionFestivalFilter first drops festival-flagged readings, then
 * re-admits at most one representative reading. It skips that reading when isNeedToBeFiltered
 * finds its normalized token in the other region's table. cutHeadTW strips the leading Taiwan
 * prefix from tokens.
 */
package com.xiaomi.ai.domain.alarm.util;

import com.xiaomi.ai.domain.alarm.parser.slot.SlotEntity;

import java.io.BufferedReader;
import java.io.IOException;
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

    /**
     * Both resources must exist on the classpath. Otherwise getResourceAsStream returns null, the
     * reader constructor throws and class initialization fails.
     */
    private static final Map<String, FestivalInfo> festivalInfoMapCN = loadFestivals("/alarm/data/festivals-zh_CN.txt");
    private static final Map<String, FestivalInfo> festivalInfoMapTW = loadFestivals("/alarm/data/festivals-zh_tw.txt");
    public static final String codeTW = "zh-TW";
    public static final String codeCN = "zh-CN";
    private static final String regionTW = "台湾";

    public static String cutHeadTW(String token){
        if(token.startsWith(regionTW)){
            // This one festival's full name keeps its prefix. Any other token starting with the
            // prefix loses it, so 台湾X becomes X.
            if(!token.equals(regionTW + "光复节")){
                return token.replaceFirst(regionTW, "");
            }
        }
        return token;
    }


    /**
     * Entities keep their input order within each bucket. The HashMap itself gives no order across
     * buckets.
     */
    public static Map<Integer, List<SlotEntity>> groupFactoid(List<SlotEntity> items){
        Map<Integer, List<SlotEntity>> result = new HashMap<>();
        for (SlotEntity slotEntity: items) {
            // The span is packed into one key as begin*10000+end, so begin 3 and end 7 give 30007.
            // Keys stay distinct only while end is below 10000.
            int entity_hash = slotEntity.getBeginIndex()*10000+slotEntity.getEndIndex();
            if (! (result.containsKey(entity_hash))) {
                LinkedList<SlotEntity> entityList = new LinkedList<>();
                entityList.add(slotEntity);
                result.put(entity_hash, entityList);
            } else {
                result.get(entity_hash).add(slotEntity);
            }
        }
        return result;
    }


    // A token is filtered when it is a festival of the other region
    public static Boolean isNeedToBeFiltered(String normToken, String locale){
        Boolean needToBeFiltered = Boolean.FALSE;

        // A Taiwan locale checks the token against the mainland table. Any other locale, including
        // an unknown one, checks the Taiwan table and also filters any token that starts with the
        // Taiwan prefix. A match is either the normalized name or one of its nicknames. A null
        // locale throws NullPointerException in the switch.
        switch (locale){
            case codeTW:
                for(Map.Entry<String, FestivalInfo> festival: festivalInfoMapCN.entrySet()){

                    FestivalInfo info = festival.getValue();
                    if(normToken.equals(info.normName) || info.nickName.contains(normToken)){
                        needToBeFiltered = Boolean.TRUE;
                    }
                }
                break;
            case codeCN:
            default:
                for(Map.Entry<String, FestivalInfo> festival: festivalInfoMapTW.entrySet()){
                    FestivalInfo info = festival.getValue();
                    if(normToken.equals(info.normName) || info.nickName.contains(normToken)){
                        needToBeFiltered = Boolean.TRUE;
                    }
                }
                if (normToken.startsWith(regionTW)) {
                    needToBeFiltered = Boolean.TRUE;
                }
                break;
        }
        return needToBeFiltered;
    }

    /**
     * Expects the entities of a single span, such as one groupFactoid bucket. Entities whose value
     * is not JSON are logged and dropped in the first pass.
     */
    public static List<SlotEntity> regionFestivalFilter(String locale, List<SlotEntity> items){
        String slotValue, normToken;
        JSONObject factoid;
        List<SlotEntity> filteredResult = new LinkedList<>();

        // erase festivalFlag
        for(SlotEntity item: items){
            slotValue = item.getSlotValue();

            try {
                JSONObject json = new JSONObject(slotValue);
                if(!(json.has("festivalFlag") && json.getBoolean("festivalFlag"))) {
                    filteredResult.add(item);
                }
            } catch (JSONException e) {
                LOGGER.warn("Json format error", e);
            }
        }

        SlotEntity representItem = null;
        // A lone entity is its own representative. With several, the first one that fits the
        // locale is chosen. Under zh-TW that is a festival reading whose norm_token starts with
        // the Taiwan prefix. Under any other locale it is any reading whose norm_token lacks the
        // prefix.
        if(items.size() == 1){
            representItem = items.get(0);
        } else {
            try{
                for (SlotEntity item : items) {
                    slotValue = item.getSlotValue();
                    factoid = new JSONObject(slotValue);

                    FestivalInfo festivalInfo = new FestivalInfo();
                    // In a multi-item group every value must carry token, norm_token and
                    // festivalFlag. A missing key throws, and the catch returns the first-pass
                    // result without a representative.
                    festivalInfo.token = factoid.getString("token");
                    festivalInfo.normName = factoid.getString("norm_token");
                    Boolean isFestival = factoid.getBoolean("festivalFlag");
                    if (isFestival && locale.equals(codeTW) && festivalInfo.normName.startsWith(regionTW)) {
                        representItem = item;
                        break;
                    } else if (!locale.equals(codeTW) && !festivalInfo.normName.startsWith(regionTW)) {
                        representItem = item;
                        break;
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("factoid format is error", e);
                return filteredResult;
            }

            // No entity fits the locale, so only the non-festival entities remain.
            if (representItem == null){
                return filteredResult;
            }
        }

        try{
            slotValue = representItem.getSlotValue();
            factoid = new JSONObject(slotValue);
            normToken = factoid.getString("norm_token");
            String token = factoid.getString("token");
            // contains stops a non-festival representative from being added twice. A festival
            // representative comes back only if its name is not from the other region.
            if(!isNeedToBeFiltered(normToken, locale) && !filteredResult.contains(representItem)){
                filteredResult.add(representItem);
            }
        }catch (JSONException e){
            // malformed factoid: keep the filtered result as is
        }


        return filteredResult;
    }


    /**
     * Each line is normName or normName,nick1|nick2. Lines with two or more commas are skipped,
     * and a later duplicate normName replaces the earlier one. A read error stops loading but
     * keeps the lines read so far.
     */
    private static Map<String, FestivalInfo> loadFestivals(String fileName) {
        Map<String, FestivalInfo> festivalInfoMap = new HashMap<>();

        BufferedReader br = new BufferedReader(new InputStreamReader(LocaleUtils.class.getResourceAsStream(fileName), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                String[] items = line.split(",");
                if (items.length == 1 || items.length == 2) {
                    FestivalInfo festivalInfo = new FestivalInfo();
                    festivalInfo.normName = items[0];
                    if (items.length == 2) {
                        festivalInfo.nickName = Arrays.asList(items[1].split("\\|"));
                    }
                    festivalInfoMap.put(festivalInfo.normName, festivalInfo);
                }
            }
        } catch (Exception ignored) {

        } finally {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
        return festivalInfoMap;
    }

    /**
     * nickName defaults to an empty list, so the contains checks also work for lines without
     * nicknames. token is set only inside regionFestivalFilter.
     */
    static class FestivalInfo {
        String token;
        String normName;
        List<String> nickName = new ArrayList<>();
    }


}
