/*
 * Turns one rule entry from a Typesafe Config into a list of concrete Rule objects. An optional
 * "explode" list names slots whose token lists (from a map or a ResourceLoader) are combined into
 * every slot-to-token assignment. Each assignment fills "@{slot}" placeholders in the parsed
 * "before" and "after" element lists. extendRule then expands "before" into every mix of
 * '|'-separated token and ref-slot alternatives, and a switch on "type" checks each mix and wraps
 * it in the matching Rule subclass. Failed checks raise IllegalArgumentException through
 * checkArgument.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.typesafe.config.Config;
import com.xiaomi.ai.nlp.lattice.resource.ResourceLoader;
import com.xiaomi.ai.nlp.lm.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Holds no fields and has only static methods, so calls share no state with each other.
 */
public class RuleFactory {

    /**
     * Returns every concrete element list a rule element list can stand for, as the product of
     * token and ref-slot alternatives. For example, two elements with tokens "a|b" and "c" and ref
     * slots "x" and "y|z" give 2 token variants, each split into 2 ref variants, so 4 lists. An
     * empty input gives one empty list.
     */
    protected static List<List<RuleElem>> extendRule(List<RuleElem> before) {
        List<List<RuleElem>> ret = new ArrayList<>();
        List<RuleElem> tempRule = new ArrayList<>();
        List<List<RuleElem>> tempExtendRules = new ArrayList<>();
        // Tokens are split first; each token variant then goes through the ref-slot pass on its
        // own.
        extendRuleToken(before, 0, tempRule, tempExtendRules);
        for (List<RuleElem> tempRuleElemList : tempExtendRules) {
            // A fresh scratch list and result list for each token variant keeps the ref-slot
            // recursion from seeing leftovers of the previous variant.
            tempRule = new ArrayList<>();
            List<List<RuleElem>> tempExtendRules2 = new ArrayList<>();
            extendRuleRef(tempRuleElemList, 0, tempRule, tempExtendRules2);
            ret.addAll(tempExtendRules2);
        }
        return ret;
    }

    /**
     * Depth-first backtracking over the elements. On entry, tempRule holds exactly one chosen
     * element for each position below index. Each alternative is appended, the next position is
     * recursed into, and the element is removed again. Results come out with the first element's
     * alternatives varying slowest.
     */
    private static void extendRuleRef(List<RuleElem> before, int index, List<RuleElem> tempRule, List<List<RuleElem>> ret) {
        int len = before.size();
        if (index < len) {
            // The regex-escaped pipe splits on a literal '|'. A ref slot without '|' yields a
            // single alternative, so that position adds no extra variants.
            String[] refSlotArray = before.get(index).getRefSlot().split("\\|");
            for (String refSlot : refSlotArray) {
                // The source element is passed together with the token it already carries and the
                // one chosen ref-slot alternative.
                tempRule.add(new RuleElem(before.get(index), before.get(index).getToken(), refSlot));
                extendRuleRef(before, index + 1, tempRule, ret);
                // Removes by int position. Because tempRule had exactly index elements before the
                // add, this drops the element just added and restores the list for the next
                // alternative.
                tempRule.remove(index);
            }
        } else {
            // At the leaf, a new list of new RuleElem instances is stored, because tempRule itself
            // keeps being mutated by the enclosing recursion.
            List<RuleElem> tmpExtendRule = new ArrayList<>();
            // Walking backwards while inserting at position 0 rebuilds the elements in their
            // original order.
            for (int i = tempRule.size() - 1; i >= 0; i--) {
                tmpExtendRule.add(0, new RuleElem(tempRule.get(i)));
            }
            ret.add(tmpExtendRule);
        }
    }

    /**
     * Same backtracking as extendRuleRef, but over '|'-separated tokens. Each element keeps its
     * ref slot as a single string, which extendRuleRef splits afterwards.
     */
    private static void extendRuleToken(List<RuleElem> before, int index, List<RuleElem> tempRule, List<List<RuleElem>> ret) {
        int len = before.size();
        if (index < len) {
            String[] tokenArray = before.get(index).getToken().split("\\|");
            for (String token : tokenArray) {
                tempRule.add(new RuleElem(before.get(index), token));
                extendRuleToken(before, index + 1, tempRule, ret);
                tempRule.remove(index);
            }
        } else {
            List<RuleElem> tmpExtendRule = new ArrayList<>();
            for (int i = tempRule.size() - 1; i >= 0; i--) {
                tmpExtendRule.add(0, new RuleElem(tempRule.get(i)));
            }
            ret.add(tmpExtendRule);
        }
    }

    /**
     * Replaces placeholders written as '@', one more character, a key and '}' with the mapped
     * value. For example, "@{city}x" with {city: "paris"} gives "parisx", since the key is taken
     * from two characters past '@' up to the first '}' after it. Each '@' reached must have a '}'
     * somewhere after it, or substring fails with an index exception.
     */
    private static String getExplodedToken(String before, Map<String, String> explodeTokenMap) {
        String key;
        while (before.contains("@")) {
            int startIndex = before.indexOf("@");
            // The '}' is searched from the '@' onward, so a '}' earlier in the string is ignored.
            int endIndex = before.indexOf("}", startIndex);
            key = before.substring(startIndex + 2, endIndex);
            if (explodeTokenMap.containsKey(key)) {
                // String.replace swaps every occurrence of that exact placeholder, so a repeated
                // "@{city}" is filled in one step.
                before = before.replace(before.substring(startIndex, endIndex + 1), explodeTokenMap.get(key));
            } else {
                // Stops at the first unknown key and returns the string with that placeholder and
                // all later ones left as written. Without this exit the same '@' would be found
                // again on every loop.
                break;
            }
        }
        return before;
    }

    /**
     * Older builder that takes each explode slot's tokens as plain strings. It resolves
     * placeholders in both "before" and "after" from the same slot-to-token map. Any exception
     * raised while rules are built, including failed checks and config errors, is wrapped in a
     * RuntimeException. An unrecognised "type" yields an empty list.
     */
    @Deprecated
    public static List<Rule> getInstance(Config config, Map<String, List<String>> slot2Tokens) {
        String type = config.getString("type");
        int priority;
        if (config.hasPath("priority")) {
            priority = config.getInt("priority");
        } else {
            // Entries without "priority" get 15.
            priority = 15;
        }
        ArrayList<String> explodeSlots = new ArrayList<>();
        if (config.hasPath("explode")) {
            // "explode" is a comma-separated slot list, and every slot must be a key of
            // slot2Tokens before any combination is built.
            explodeSlots.addAll(Arrays.asList(config.getString("explode").split(",")));
            checkArgument(explodeSlots.size() != 0, "explodElems is empty");
            for (String slot : explodeSlots) {
                checkArgument(slot2Tokens.containsKey(slot), "explodElem token list is missing");
            }
        }
        Map<String, Set<String>> slot2Excepts = new HashMap<>();
        if (config.hasPath("except")) {
            // Each "except" entry is "slot:token". It removes that token from the slot's list, and
            // the slot must also appear in "explode".
            List<String> except = Arrays.asList(config.getString("except").split(","));
            for (String exceptElem : except) {
                String[] elem = exceptElem.split(":");
                checkArgument(elem.length == 2, "except elem format error");
                checkArgument(explodeSlots.contains(elem[0]), "except elem not contained in exploded elems");
                if (slot2Excepts.containsKey(elem[0])) {
                    slot2Excepts.get(elem[0]).add(elem[1]);
                } else {
                    slot2Excepts.put(elem[0], new HashSet<>(Arrays.asList(elem[1])));
                }
            }
        }

        // Builds the product of all explode slots as strings like "A:x,B:z". With explode "A,B", A
        // → [x, y] and B → [z], the first slot gives "A:x", "A:y" and the second extends each to
        // "A:x,B:z", "A:y,B:z".
        Queue<String> remainExplodeQueue = new LinkedList<>();
        Queue<String> newRemainExplodeQueue = new LinkedList<>();
        for (String slot : explodeSlots) {
            Set<String> excepts;
            if (slot2Excepts.containsKey(slot)) {
                excepts = slot2Excepts.get(slot);
            } else {
                excepts = new HashSet<>();
            }
            // The scratch queue is reused across slots, so it is cleared before each slot's
            // combinations are written.
            newRemainExplodeQueue.clear();
            // An empty queue marks the first slot, whose tokens start new combinations instead of
            // extending a prefix.
            if (remainExplodeQueue.isEmpty()) {
                for (String token : slot2Tokens.get(slot)) {
                    if (excepts.contains(token)) {
                        continue;
                    }
                    newRemainExplodeQueue.add(slot + ":" + token);
                }
            } else {
                while (!remainExplodeQueue.isEmpty()) {
                    String prefix = remainExplodeQueue.poll();
                    for (String token : slot2Tokens.get(slot)) {
                        if (excepts.contains(token)) {
                            continue;
                        }
                        newRemainExplodeQueue.add(prefix + "," + slot + ":" + token);
                    }
                }
            }
            // Copied into a new queue because newRemainExplodeQueue is cleared at the next slot.
            // Keeping the same reference would erase the combinations just built.
            remainExplodeQueue = new LinkedList<>(newRemainExplodeQueue);
        }
        // Without explode slots (or with nothing left), a single empty combination makes the loop
        // below run once with an empty map, so the rule is still built once.
        if (remainExplodeQueue.isEmpty()) {
            remainExplodeQueue.add("");
        }

        List<Rule> ret = new ArrayList<>();
        try {
            while (!remainExplodeQueue.isEmpty()) {
                Map<String, String> explodeTokenMap = new HashMap<>();
                // For the empty combination, "".split(",") gives one empty string, which has no
                // ':' and is skipped, leaving the map empty.
                String[] explodeString = remainExplodeQueue.poll().split(",");
                for (String token : explodeString) {
                    String[] explodeToken = token.split(":");
                    // A token containing ':' splits into more than two parts and is skipped, so
                    // its slot gets no mapping and its placeholder stays in the text.
                    if (explodeToken.length == 2) {
                        explodeTokenMap.put(explodeToken[0], explodeToken[1]);
                    }
                }
                List<List<RuleElem>> beforeExtendRules;

                switch (type) {
                    case "transform":
                        List<RuleElem> before = parseRule(config, "before", explodeTokenMap);
                        // extendRule runs before the emptiness check. For an empty "before" it
                        // returns one empty list, which is never used because the next check
                        // throws first.
                        beforeExtendRules = extendRule(before);
                        checkArgument(!before.isEmpty(), "before is missing");
                        List<RuleElem> after = parseRule(config, "after", explodeTokenMap);
                        checkArgument(!after.isEmpty(), "after is missing");
                        for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                            // Each expanded "before" must line up element for element with
                            // "after".
                            checkArgument(beforeExtendRule.size() == after.size(),
                                    "key size unequals with value size.");
                            ret.add(new TransformRule(priority, beforeExtendRule, after));
                        }
                        break;
                    case "merge":
                        before = parseRule(config, "before", explodeTokenMap);
                        beforeExtendRules = extendRule(before);
                        checkArgument(!before.isEmpty(), "before is missing");
                        after = parseRule(config, "after", explodeTokenMap);
                        checkArgument(!after.isEmpty(), "after is missing");
                        // Together with the check above, "after" must hold exactly one element,
                        // which becomes the merge target.
                        checkArgument(after.size() == 1, "after is missing");
                        for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                            int cnt = 0;
                            for (RuleElem ruleElem : beforeExtendRule) {
                                // Only the first element may have a non-zero max window. Every
                                // later element must report 0.
                                checkArgument(cnt == 0 || ruleElem.getMaxWind() == 0, "merge rule error");
                                cnt++;
                            }
                            ret.add(new MergeRule(priority, beforeExtendRule, after.get(0)));
                        }
                        break;
                    case "norm":
                        before = parseRule(config, "before", explodeTokenMap);
                        beforeExtendRules = extendRule(before);
                        checkArgument(!before.isEmpty(), "before is missing");
                        after = parseRule(config, "after", explodeTokenMap);
                        checkArgument(!after.isEmpty(), "after is missing");
                        // Combined with the non-empty check, "after" must hold at least two
                        // elements.
                        checkArgument(after.size() != 1, "after is missing");
                        for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                            // Each expanded "before" must be a single element that is normalised
                            // into the "after" sequence.
                            checkArgument(1 == beforeExtendRule.size(), "norm rule error");
                            ret.add(new NormRule(priority, beforeExtendRule, after));
                        }
                        break;
                    case "bigram":
                        beforeExtendRules = extendRule(parseRule(config, "before", explodeTokenMap));
                        for (List<RuleElem> rules : beforeExtendRules) {
                            checkArgument(!rules.isEmpty(), "before is missing");
                            BiGramRule biGramRule = new BiGramRule(priority, rules);
                            // The config is the same for every expansion, so this check either
                            // fails on the first expansion or passes for all of them.
                            checkArgument(config.hasPath("prev") || config.hasPath("post"),
                                    "prev and post are missing.");
                            if (config.hasPath("prev")) {
                                biGramRule.setPrevBiGrams(config.getStringList("prev"));
                            }
                            if (config.hasPath("post")) {
                                biGramRule.setPostBiGrams(config.getStringList("post"));
                            }
                            ret.add(biGramRule);
                        }
                        break;
                    case "action":
                        beforeExtendRules = extendRule(parseRule(config, "before", explodeTokenMap));
                        for (List<RuleElem> rules : beforeExtendRules) {
                            checkArgument(!rules.isEmpty(), "before is missing");
                            ActionRule actionRule = new ActionRule(priority, rules);
                            // "value" is required for action rules. The setter call below only
                            // runs once that check has passed.
                            checkArgument(config.hasPath("value"), "prev and post are missing.");
                            if (config.hasPath("value")) {
                                actionRule.setValue(config.getString("value"));
                            }
                            ret.add(actionRule);
                        }
                        break;
                    case "constraint":
                        beforeExtendRules = extendRule(parseRule(config, "before", explodeTokenMap));
                        for (List<RuleElem> rules : beforeExtendRules) {
                            checkArgument(!rules.isEmpty(), "before is missing");
                            ConstraintRule constraintRule = new ConstraintRule(priority, rules);
                            // At least one of the three keys must be present; any subset of them
                            // can be set.
                            checkArgument(config.hasPath("inclusions") ||
                                            config.hasPath("exclusions") || config.hasPath("default"),
                                    "inclusions, exclusions or default is missing.");
                            if (config.hasPath("inclusions")) {
                                constraintRule.setInclusions(config.getStringList("inclusions"));
                            }
                            if (config.hasPath("exclusions")) {
                                constraintRule.setExclusions(config.getStringList("exclusions"));
                            }
                            if (config.hasPath("default")) {
                                constraintRule.setDefaultSlot(config.getString("default"));
                            }
                            ret.add(constraintRule);
                        }
                        break;
                    case "front_priority":
                        before = parseRule(config, "before", explodeTokenMap);
                        beforeExtendRules = extendRule(before);
                        checkArgument(!before.isEmpty(), "before is missing");
                        // "after" is parsed with an empty map, so any placeholders in it are left
                        // as written.
                        after = parseRule(config, "after");
                        checkArgument(!after.isEmpty(), "after is missing");
                        for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                            checkArgument(beforeExtendRule.size() == after.size(),
                                    "key size unequals with value size.");
                            ret.add(new PriorityRule(priority, beforeExtendRule, after,
                                    PriorityRule.PriorityType.FRONT));
                        }
                        break;
                    case "uni_priority":
                        before = parseRule(config, "before", explodeTokenMap);
                        beforeExtendRules = extendRule(before);
                        checkArgument(!before.isEmpty(), "before is missing");
                        after = parseRule(config, "after", explodeTokenMap);
                        checkArgument(!after.isEmpty(), "after is missing");
                        for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                            checkArgument(beforeExtendRule.size() == after.size(),
                                    "key size unequals with value size.");
                            ret.add(new PriorityRule(priority, beforeExtendRule, after,
                                    PriorityRule.PriorityType.UNI));
                        }
                        break;
                    case "end_priority":
                        before = parseRule(config, "before", explodeTokenMap);
                        beforeExtendRules = extendRule(before);
                        checkArgument(!before.isEmpty(), "before is missing");
                        after = parseRule(config, "after", explodeTokenMap);
                        checkArgument(!after.isEmpty(), "after is missing");
                        for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                            checkArgument(beforeExtendRule.size() == after.size(),
                                    "key size unequals with value size.");
                            ret.add(new PriorityRule(priority, beforeExtendRule, after, PriorityRule.PriorityType.END));
                        }
                        break;
                    // Unknown types add nothing for this combination.
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // The original exception is kept as the cause.
            throw new RuntimeException("init rule failed", e);
        }
        return ret;
    }

    /**
     * Reports whether any element token still holds a '|' alternative. It is used to require that
     * "after" lists are literal, because only "before" is expanded.
     */
    private static boolean hasExpandRule(List<RuleElem> ruleElems) {
        for (RuleElem ruleElem : ruleElems) {
            if (ruleElem.getToken().contains("|")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses with an empty map, so a token whose first placeholder has a '}' keeps all its
     * placeholders unchanged.
     */
    private static List<RuleElem> parseRule(Config config, String key) {
        return parseRule(config, key, new HashMap<>());
    }

    /**
     * Reads the config list under key into RuleElem objects in order, filling placeholders in
     * "token" and "norm_token" from explodeTokenMap. A missing key, or a missing "token" or
     * "ref_slot" in an entry, makes Typesafe Config throw its missing-path exception. The other
     * fields are set only when present.
     */
    protected static List<RuleElem> parseRule(Config config, String key,
                                              Map<String, String> explodeTokenMap) {
        List<RuleElem> ruleElemList = new ArrayList<>();
        for (int i = 0; i < config.getConfigList(key).size(); i++) {
            RuleElem ruleElem = new RuleElem();
            Config e = config.getConfigList(key).get(i);
            ruleElem.setToken(getExplodedToken(e.getString("token"), explodeTokenMap));
            // The ref slot is taken verbatim with no placeholder filling, and may hold '|'
            // alternatives for extendRuleRef.
            ruleElem.setRefSlot(e.getString("ref_slot"));
            if (e.hasPath("ref_slot_value")) {
                ruleElem.setRefSlotValue(e.getString("ref_slot_value"));
            }
            if (e.hasPath("ref_slot_type")) {
                // The name is upper-cased before Enum.valueOf, so lower-case values in the config
                // match. A name with no matching constant throws IllegalArgumentException.
                ruleElem.setRefRefSlotType(RefSlotType.valueOf(e.getString("ref_slot_type").toUpperCase()));
            }
            if (e.hasPath("norm_token")) {
                // The normalised token uses the same map as the token, so one assignment fills
                // both.
                ruleElem.setNormToken(getExplodedToken(e.getString("norm_token"), explodeTokenMap));
            }
            if (e.hasPath("is_start")) {
                ruleElem.setStart(e.getBoolean("is_start"));
            }
            if (e.hasPath("is_end")) {
                ruleElem.setEnd(e.getBoolean("is_end"));
            }
            if (e.hasPath("max_wind")) {
                ruleElem.setMaxWind(e.getInt("max_wind"));
            }
            ruleElemList.add(ruleElem);
        }
        return ruleElemList;
    }

    /**
     * Current builder. The ResourceLoader supplies, for each slot, pairs of token and normalised
     * token. Each combination therefore carries both forms: "before" placeholders get the token,
     * and "after" placeholders (except for front_priority) get the normalised form. Exceptions are
     * not wrapped here.
     */
    public static List<Rule> getInstance(final Config config, final ResourceLoader resourceLoader) {
        // Pair key is the token matched by "except" and by "before"; pair value is the form used
        // in "after".
        Map<String, List<Pair<String, String>>> slot2TokenNorm = resourceLoader.getSlot2TokenNToken();
        String type = config.getString("type");
        int priority;
        if (config.hasPath("priority")) {
            priority = config.getInt("priority");
        } else {
            priority = 15;
        }
        ArrayList<String> explodeSlots = new ArrayList<>();
        if (config.hasPath("explode")) {
            explodeSlots.addAll(Arrays.asList(config.getString("explode").split(",")));
            checkArgument(explodeSlots.size() != 0, "explodElems is empty");
            for (String slot : explodeSlots) {
                checkArgument(slot2TokenNorm.containsKey(slot), "explodElem token list is missing");
            }
        }

        Map<String, Set<String>> slot2Excepts = new HashMap<>();
        if (config.hasPath("except")) {
            List<String> except = Arrays.asList(config.getString("except").split(","));
            for (String exceptElem : except) {
                String[] elem = exceptElem.split(":");
                checkArgument(elem.length == 2, "except elem format error");
                checkArgument(explodeSlots.contains(elem[0]), "except elem not contained in exploded elems");
                if (slot2Excepts.containsKey(elem[0])) {
                    slot2Excepts.get(elem[0]).add(elem[1]);
                } else {
                    slot2Excepts.put(elem[0], new HashSet<>(Arrays.asList(elem[1])));
                }
            }
        }

        Queue<String> remainExplodeQueue = new LinkedList<>();
        Queue<String> newRemainExplodeQueue = new LinkedList<>();
        for (String slot : explodeSlots) {
            Set<String> excepts;
            if (slot2Excepts.containsKey(slot)) {
                excepts = slot2Excepts.get(slot);
            } else {
                excepts = new HashSet<>();
            }
            newRemainExplodeQueue.clear();
            if (remainExplodeQueue.isEmpty()) {
                // First slot: each non-excepted pair starts a combination "slot:token:norm", e.g.
                // "city:paris:Paris".
                for (Pair<String, String> token : slot2TokenNorm.get(slot)) {
                    if (excepts.contains(token.getKey())) {
                        continue;
                    }
                    newRemainExplodeQueue.add(slot + ":" + token.getKey() + ":" + token.getValue());
                }
            } else {
                while (!remainExplodeQueue.isEmpty()) {
                    String prefix = remainExplodeQueue.poll();
                    for (Pair<String, String> token : slot2TokenNorm.get(slot)) {
                        if (excepts.contains(token.getKey())) {
                            continue;
                        }
                        // Later slots extend every earlier combination, so the count is the
                        // product of the kept pair counts per slot.
                        newRemainExplodeQueue.add(prefix + "," + slot
                                + ":" + token.getKey() + ":" + token.getValue());
                    }
                }
            }
            // New queue for the same reason as in the older builder: the scratch queue is cleared
            // at the next slot.
            remainExplodeQueue = new LinkedList<>(newRemainExplodeQueue);
        }
        // An empty combination runs the switch once with empty maps.
        if (remainExplodeQueue.isEmpty()) {
            remainExplodeQueue.add("");
        }

        // 每项格式为 slot:token:norm_token
        List<Rule> ret = new ArrayList<>();
        while (!remainExplodeQueue.isEmpty()) {
            Map<String, String> explodeTokenMap = new HashMap<>();
            Map<String, String> prefix2NormMap = new HashMap<>();
            String[] explodeString = remainExplodeQueue.poll().split(",");
            for (String token : explodeString) {
                String[] explodeToken = token.split(":");
                // Only entries splitting into exactly three parts are used. A token with ':' gives
                // more parts, and an empty norm gives only two because String.split drops trailing
                // empty strings. In both cases the slot is left out of both maps.
                if (explodeToken.length == 3) {
                    explodeTokenMap.put(explodeToken[0], explodeToken[1]);
                    // Same slot key, but holding the normalised form, so "after" placeholders
                    // resolve to it.
                    prefix2NormMap.put(explodeToken[0], explodeToken[2]);
                }
            }
            List<List<RuleElem>> beforeExtendRules;

            switch (type) {
                case "transform":
                    List<RuleElem> before = parseRule(config, "before", explodeTokenMap);
                    beforeExtendRules = extendRule(before);
                    checkArgument(!before.isEmpty(), "before is missing");
                    List<RuleElem> after = parseRule(config, "after", prefix2NormMap);
                    checkArgument(!after.isEmpty(), "after is missing");
                    // "after" is never expanded, so a '|' in it would stay as a literal character.
                    checkArgument(!hasExpandRule(after), "after should not contain '|'");
                    for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                        checkArgument(beforeExtendRule.size() == after.size(), "before token num unequals with after token num");
                        ret.add(new TransformRule(priority, beforeExtendRule, after));
                    }
                    break;
                case "merge":
                    before = parseRule(config, "before", explodeTokenMap);
                    beforeExtendRules = extendRule(before);
                    checkArgument(!before.isEmpty(), "before is missing");
                    after = parseRule(config, "after", prefix2NormMap);
                    // Size exactly 1 also rules out an empty "after".
                    checkArgument(after.size() == 1, "after is missing");
                    checkArgument(!hasExpandRule(after), "after should not contain '|'");
                    for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                        int cnt = 0;
                        for (RuleElem ruleElem : beforeExtendRule) {
                            checkArgument(cnt == 0 || ruleElem.getMaxWind() == 0, "merge rule error");
                            cnt++;
                        }
                        ret.add(new MergeRule(priority, beforeExtendRule, after.get(0)));
                    }
                    break;
                case "norm":
                    before = parseRule(config, "before", explodeTokenMap);
                    beforeExtendRules = extendRule(before);
                    checkArgument(!before.isEmpty(), "before is missing");
                    // 计算前序 token 总长
                    int len = 0;
                    // Sums lengths over the parsed, placeholder-filled "before" elements, not over
                    // the expanded variants.
                    for (RuleElem ruleElem : before) {
                        len += ruleElem.getToken().length();
                    }
                    after = parseRule(config, "after", prefix2NormMap);
                    // A norm rule must split into at least two "after" elements.
                    checkArgument(after.size() > 1, "after is missing");
                    checkArgument(!hasExpandRule(after), "after should not contain '|'");
                    // 前后 token 总长需一致
                    int afterLen = 0;
                    for (RuleElem ruleElem : after) {
                        afterLen += ruleElem.getToken().length();
                    }
                    // For example, "before" token "abcd" (length 4) with "after" tokens "ab" and
                    // "cd" (2 + 2) passes, while "after" tokens "ab" and "c" would fail.
                    checkArgument(len == afterLen, "after tokens' total len isn't equal to before");
                    for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                        // Each expanded "before" must be exactly one element.
                        checkArgument(1 == beforeExtendRule.size(), "norm rule error");
                        ret.add(new NormRule(priority, beforeExtendRule, after));
                    }
                    break;
                case "bigram":
                    beforeExtendRules = extendRule(parseRule(config, "before", explodeTokenMap));
                    for (List<RuleElem> rules : beforeExtendRules) {
                        checkArgument(!rules.isEmpty(), "before is missing");
                        BiGramRule biGramRule = new BiGramRule(priority, rules);
                        checkArgument(config.hasPath("prev") || config.hasPath("post"),
                                "prev and post are missing.");
                        if (config.hasPath("prev")) {
                            biGramRule.setPrevBiGrams(config.getStringList("prev"));
                        }
                        if (config.hasPath("post")) {
                            biGramRule.setPostBiGrams(config.getStringList("post"));
                        }
                        ret.add(biGramRule);
                    }
                    break;
                case "action":
                    beforeExtendRules = extendRule(parseRule(config, "before", explodeTokenMap));
                    for (List<RuleElem> rules : beforeExtendRules) {
                        checkArgument(!rules.isEmpty(), "before is missing");
                        ActionRule actionRule = new ActionRule(priority, rules);
                        checkArgument(config.hasPath("value"), "prev and post are missing.");
                        if (config.hasPath("value")) {
                            actionRule.setValue(config.getString("value"));
                        }
                        // An optional score is set only in this builder.
                        if (config.hasPath("score")) {
                            actionRule.setScore(config.getDouble("score"));
                        }
                        ret.add(actionRule);
                    }
                    break;
                case "constraint":
                    beforeExtendRules = extendRule(parseRule(config, "before", explodeTokenMap));
                    for (List<RuleElem> rules : beforeExtendRules) {
                        checkArgument(!rules.isEmpty(), "before is missing");
                        ConstraintRule constraintRule = new ConstraintRule(priority, rules);
                        checkArgument(config.hasPath("inclusions") ||
                                        config.hasPath("exclusions") || config.hasPath("default"),
                                "inclusions, exclusions or default is missing.");
                        if (config.hasPath("inclusions")) {
                            constraintRule.setInclusions(config.getStringList("inclusions"));
                        }
                        if (config.hasPath("exclusions")) {
                            constraintRule.setExclusions(config.getStringList("exclusions"));
                        }
                        if (config.hasPath("default")) {
                            constraintRule.setDefaultSlot(config.getString("default"));
                        }
                        ret.add(constraintRule);
                    }
                    break;
                case "front_priority":
                    before = parseRule(config, "before", explodeTokenMap);
                    beforeExtendRules = extendRule(before);
                    checkArgument(!before.isEmpty(), "before is missing");
                    // "after" is parsed with an empty map, so placeholders are not filled with
                    // normalised forms here. No size match with "before" is required.
                    after = parseRule(config, "after");
                    checkArgument(!after.isEmpty(), "after is missing");
                    checkArgument(!hasExpandRule(after), "after should not contain '|'");
                    for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                        ret.add(new PriorityRule(priority, beforeExtendRule, after,
                                PriorityRule.PriorityType.FRONT));
                    }
                    break;
                case "uni_priority":
                    before = parseRule(config, "before", explodeTokenMap);
                    beforeExtendRules = extendRule(before);
                    checkArgument(!before.isEmpty(), "before is missing");
                    // Unlike the front and end variants, this branch does not reject '|' in
                    // "after".
                    after = parseRule(config, "after", prefix2NormMap);
                    checkArgument(!after.isEmpty(), "after is missing");
                    for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                        ret.add(new PriorityRule(priority, beforeExtendRule, after,
                                PriorityRule.PriorityType.UNI));
                    }
                    break;
                case "end_priority":
                    before = parseRule(config, "before", explodeTokenMap);
                    beforeExtendRules = extendRule(before);
                    checkArgument(!before.isEmpty(), "before is missing");
                    after = parseRule(config, "after", prefix2NormMap);
                    checkArgument(!after.isEmpty(), "after is missing");
                    checkArgument(!hasExpandRule(after), "after should not contain '|'");
                    for (List<RuleElem> beforeExtendRule : beforeExtendRules) {
                        ret.add(new PriorityRule(priority, beforeExtendRule, after, PriorityRule.PriorityType.END));
                    }
                    break;
                // Unknown types add nothing.
                default:
                    break;
            }
        }
        // Failed checks and config errors reach the caller unwrapped.
        return ret;
    }

    /**
     * Throws IllegalArgumentException when condition is false, with String.valueOf(errorMessage)
     * as the message, so a null message becomes "null".
     */
    protected static void checkArgument(boolean condition, Object errorMessage) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
