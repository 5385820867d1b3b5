/*
 * Fills an intention from a lattice and finds numeric slots in a query. extract walks the
 * lattice's best path and groups entity values by slot name, marking negated ones with "!". It
 * reduces each group with the aggregator registered for the intention's domain and slot. It then
 * writes the surviving values into the intention's info JSON, and also calls reflective setters
 * and adds debug entries when the intention class has a matching field. extractSlotWithNum scans
 * substrings containing Chinese numerals, converts them to Arabic digits, and emits entities whose
 * converted text appears in a per-slot vocabulary set or normalization map.
 */
package com.xiaomi.ai.nlp.lattice.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.lattice.Node;
import com.xiaomi.ai.nlp.lattice.slot.SlotAggregator;
import com.xiaomi.ai.nlp.lattice.slot.SlotAggregatorRegister;
import com.xiaomi.ai.nlp.lm.util.Pair;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SlotUtils {
    /**
     * A value is negated only when one of these tokens is the entity immediately before it on the
     * best path and its slot is in negativeSlots.
     */
    private static final Set<String> negativeTokens = new HashSet<>(Arrays.asList("不要", "不想要", "不看", "不想看",
        "非", "没有"));
    //中文数字的所有字符集
    private static final Set<Character> numberChars = new HashSet<>(Arrays.asList('零', '一', '二', '三', '四', '五', '六',
        '七', '八', '九', '十', '百', '千', '万', '亿'));

    /**
     * @param s            输入字符串
     * @return 表示字符串含有中文数字(某字符在中文数字字符集则认为含有)
     * 否则不含有
     */
    private static boolean containsChnNum(String s) {
        // Stops at the first numeral character; an empty string gives false.
        for (char ch: s.toCharArray()) {
            if (numberChars.contains(ch)) {
                return true;
            }
        }
        return false;
    }
    // 自动提取slot
    public static boolean extract(Lattice lattice, BaseIntention intention, Class<? extends BaseIntention> intentionClass) {
        // With no negative slots, no value gets the "!" prefix.
        return extract(lattice, intention, intentionClass, new HashSet<>());
    }

    public static List<Entity> extractSlotWithNum(String queryProcessed, Map<String, Set<String>> slotVocabsByDomain){
        // Passes no normalization map, so only the vocabulary sets are consulted and the stored
        // value is the converted digit string.
        return extractSlotWithNum( queryProcessed, slotVocabsByDomain, null);
    }

    public static List<String> getIntentionSlots(Class<?> intentionClass) {
        List<String> slots = new ArrayList<>();
        // Collects declared field names of every visibility, walking up through superclasses until
        // getSuperclass returns null.
        while (intentionClass != null) {
            for (Field field : intentionClass.getDeclaredFields()) {
                slots.add(field.getName());
            }
            intentionClass = intentionClass.getSuperclass();
        }
        return slots;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean extract(Lattice lattice, BaseIntention intention, Class<? extends BaseIntention> intentionClass, Set<String> negativeSlots) {
        boolean hasUpdate = false;
        // The walk starts after the initial node and follows best successors until there is none.
        Node node = lattice.getInitialNode().getBestSuccessor();

        HashMap<String, List<Pair<Entity,String>>> slotValuesMap = new HashMap<>();
        while (node != null) {
            Entity entity = node.getEntity();
            String slotName = entity.getSlot();
            // Read before node advances, so it is the predecessor of the current entity.
            Entity preEntity = node.getBestPredecessor().getEntity();
            node = node.getBestSuccessor();

            // Node has already advanced, so skipping "eps" nodes cannot loop forever.
            if (slotName.equals("eps")) {
                continue;
            }

            String slotValue = entity.getSlotValue();
            if (negativeSlots.contains(slotName) && negativeTokens.contains(preEntity.getToken())) {
                // For example, with "genre" in negativeSlots and preceding token "不要", the value
                // "喜剧" becomes "!喜剧".
                slotValue = "!" + slotValue;
            }

            if (!slotValuesMap.containsKey(slotName)) {
                slotValuesMap.put(slotName, new ArrayList<>());
            }
            // Values of a slot keep best-path order, which the priority aggregator relies on for
            // ties.
            slotValuesMap.get(slotName).add(Pair.of(entity, slotValue));
        }

        List<String> slots = getIntentionSlots(intentionClass);

        for (Map.Entry<String, List<Pair<Entity, String>>> entry : slotValuesMap.entrySet()) {
            String slotName = entry.getKey();
            SlotAggregator aggregator = SlotAggregatorRegister
                .getAggregator (
                        intention.getDomain(),
                        slotName
                );

            // The default aggregator keeps every value, while PriorityAggregator keeps only those
            // of the best-ranked entity type.
            List<Pair<Entity, String>> slotValues = aggregator.aggregate(entry.getValue());
            for (Pair<Entity, String> entityStringPair : slotValues) {

                String methodName = "set" + StringUtils.upperFirstChar(slotName);
                Entity entity = entityStringPair.getLeft();
                String slotValue = entityStringPair.getRight();
                // Done for every kept value whether or not a setter exists; each call replaces the
                // property, so the info ends with the last value.
                intention.getIntentionInfo().addProperty(slotName, slotValue);

                // Matches the intention's fields by the slot name as written or by its
                // underscore2Camel form.
                if (slots.contains(slotName) || slots.contains(StringUtils.underscore2Camel(slotName))) {
                    try {
                        // First tries set plus the slot name with its first letter raised; any
                        // exception, including one thrown by the setter itself, triggers a retry
                        // with the camel-cased name.
                        intentionClass.getMethod(methodName, String.class)
                            .invoke(intention, slotValue);
                        hasUpdate = true;
                    } catch (Exception e) {
                        methodName = "set" + StringUtils.underscore2Camel(slotName, true);
                        try {
                            intentionClass.getMethod(methodName, String.class)
                                .invoke(intention, slotValue);
                            hasUpdate = true;
                        } catch (Exception ell) {
                            // When both setters fail, the value still stays in the info JSON but
                            // gets no debug entry.
                            continue;
                        }
                    }

                    // Records the entity's own slot value, without any "!" prefix, together with
                    // its begin and end indices.
                    JsonObject slot = new JsonObject();
                    slot.addProperty("entity", entity.getSlotValue());
                    slot.addProperty("slot_type", slotName);
                    slot.addProperty("sidx", entity.getBeginIndex());
                    slot.addProperty("eidx", entity.getEndIndex());

                    JsonObject osDebugInfo = intention.getDebugInfo();
                    // Appends to an existing "slot" array or creates one on first use.
                    if (osDebugInfo.has("slot")) {
                        osDebugInfo.getAsJsonArray("slot").add(slot);
                    } else {
                        JsonArray newSlotArray = new JsonArray();
                        newSlotArray.add(slot);
                        osDebugInfo.add("slot", newSlotArray);
                    }
                    intention.setDebugInfo(osDebugInfo);
                }
            }
        }
        // True when at least one setter call succeeded.
        return hasUpdate;
    }


    private static List<Entity> extractSlotWithNum(String queryProcessed, Map<String, Set<String>> slotVocabsByDomain, Map<String, Map<String, String>> normalSlotMap){
        List<Entity> entities = new ArrayList<>();
        // A query without any Chinese numeral returns an empty list without scanning.
        if (containsChnNum(queryProcessed)) {
            int maxSlotLength = queryProcessed.length();
            for (int i = 0; i < queryProcessed.length(); i++) {
                int j = 1;
                // Tries every substring starting at i, growing one character at a time until the
                // end of the query.
                for (int l=1; l<= maxSlotLength; l++) {

                    int idx = i + l;
                    if (idx > queryProcessed.length()){
                        break;
                    }
                    String subString = queryProcessed.substring(i, i + l);
                    if (containsChnNum(subString)){
                        String numSlot = StringUtils.normZhDigitsToArabic(subString);
                        // Substrings the conversion leaves unchanged are skipped.
                        if (! numSlot.equals(subString)){
                            // The vocabulary map takes precedence; the normalization map is used
                            // only when no vocabulary map is given.
                            if (slotVocabsByDomain != null){
                                for (Map.Entry<String, Set<String>> entry: slotVocabsByDomain.entrySet()){
                                    if (entry.getValue().contains(numSlot)){
                                        // The entity is given the substring's bounds i and i + l.
                                        // One is added for every slot whose vocabulary contains
                                        // the converted text, so a span can yield several
                                        // entities.
                                        entities.add(new Entity(i, i+l, subString, numSlot, entry.getKey()));
                                        // Because l only grows, j ends as the length of the
                                        // longest match starting at i; shorter matches at the same
                                        // start are still added.
                                        j = l;
                                    }
                                }
                            }else if (normalSlotMap != null) {
                                for (Map.Entry<String, Map<String, String>> entry: normalSlotMap.entrySet()){
                                    if (entry.getValue().containsKey(numSlot)){
                                        String slotValue = entry.getValue().get(numSlot);
                                        entities.add(new Entity(i, i+l, subString, slotValue, entry.getKey()));
                                        j = l;
                                    }
                                }
                            }
                        }
                    }
                }
                // Together with the loop's increment, the next start is i + j. A 3-character match
                // at i = 2 gives j = 3, i = 4 here and then 5, while no match gives j = 1 and
                // simply moves on by one.
                i = i + j - 1;
            }
        }
        return entities;
    }

    public static List<Entity> extractNormalSlotWithNum(String queryProcessed, Map<String, Map<String, String>> normalSlotMap) {
        // Passes no vocabulary map, so the normalization branch runs and each entity stores the
        // mapped value rather than the digit string.
        return extractSlotWithNum(queryProcessed, null, normalSlotMap);
    }
}
