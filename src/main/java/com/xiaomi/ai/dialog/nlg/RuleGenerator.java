/*
 * Turns system actions into response text using template rules read line by line from a stream.
 * Loading parses each rule into a Condition (act name, slots that must be requested, slots bound
 * into {placeholders}, comparisons on apiCall, apiCode or askTimes) and a response split into
 * literal and placeholder pieces, then sorts rules so more specific ones come first. generate
 * takes, for each action, the first rule in that order that isMatch accepts, substitutes the bound
 * slot values, and concatenates all outputs, falling back to the default response when nothing
 * matched.
 */
package com.xiaomi.ai.dialog.nlg;

import com.xiaomi.ai.dialog.common.SlotValue;
import com.xiaomi.ai.dialog.common.SystemAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

// supported rule format:
//  1) <act>(<bindings>,<non bind slot>,<filters>):"<response>"
//  2) <act>(<bindings>,<non bind slot>):"<response>"
//  3) <act>():"<response>"
//  4) <act>(apiCall==<api call name>):"<response>"
//  5) <act>(<filters>):"<response>"
public class RuleGenerator implements Generator {
    /**
     * Returned by generate when no action matches any rule, including when the action list is
     * empty.
     */
    private String defaultResponse;

    /**
     * Kept sorted by loadRules; generate depends on this order because it stops at the first
     * matching rule.
     */
    private List<Rule> rules;

    /**
     * Matches a {name} placeholder with at least one non-brace character inside, so a bare {}
     * stays literal text.
     */
    private static final Pattern RESULT_PAT = Pattern.compile("\\{[^}]+\\}");
    /**
     * The lazy first group splits at the first run of >, < or = characters; e.g. "apiCode==0"
     * gives source apiCode, operator text "==" and target "0".
     */
    private static final Pattern COMPARE_PAT = Pattern.compile("(.+?)([><=]+)(.+)");

    public RuleGenerator(String defaultResponse, InputStream is) throws IOException {
        this.defaultResponse = defaultResponse;
        this.rules = loadRules(is);
    }

    /**
     * Fills results with ({slot}, value) pairs for the rule's placeholders; their content is only
     * meaningful when this returns true.
     */
    private boolean isMatch(Rule r, SystemAction act, int askTimes, List<Pair<String, String>> results) {
        // The action's act must equal the rule's act in string form, and every exists slot must be
        // among the action's requested slots, before placeholders are tried.
        Condition condition = r.condition;

        // match dialog_act
        if (!condition.act.equals(act.getAct().toString())) {
            return false;
        }

        // match exist slot
        for (String s : condition.exists) {
            if (!act.getRequestSlots().contains(s)) {
                return false;
            }
        }

        // match placeholder
        List<SlotValue> copy = new ArrayList<>(act.getSlotValues());
        // Cleared so the list holds only this rule's bindings.
        results.clear();

        // Each placeholder takes the first not-yet-used slot value with that slot name, so a
        // response with {city} twice needs two city values, bound in order.
        for (String b : condition.placeholders) {
            int sIdx = -1;
            for (int i = 0; i < copy.size(); ++i) {
                SlotValue s = copy.get(i);
                if (s != null && b.equals(s.slot)) {
                    sIdx = i;
                    break;
                }
            }

            if (sIdx == -1) {
                return false;
            }

            String key = '{' + copy.get(sIdx).slot + '}';
            String value = copy.get(sIdx).value;
            results.add(new ImmutablePair<>(key, value));

            // Nulling instead of removing keeps indexes stable and marks the value as used; the
            // action's own list is untouched because copy is a separate list.
            copy.set(sIdx, null);
        }

        // match apiCall, apiCode and askTimes
        for (Comparison cmp : condition.comparisons) {
            // Comparisons on any other source are skipped, so they never block a match.
            if ("apiCall".equals(cmp.source)) {
                if (!cmp.isMatch(act.getApiCall())) {
                    return false;
                }
            } else if ("apiCode".equals(cmp.source)) {
                if (!cmp.isMatch(act.getApiCode())) {
                    return false;
                }
            } else if ("askTimes".equals(cmp.source)) {
                // askTimes is compared as an int; with equality, 2 matches target "2" through
                // String.valueOf.
                if (!cmp.isMatch(askTimes)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reads with the platform default charset; lines starting with # and empty lines are skipped,
     * and parseRule drops lines without a colon.
     */
    private List<Rule> loadRules(InputStream is) throws IOException {
        List<Rule> rules = new ArrayList<>();

        String line;
        BufferedReader rdr = new BufferedReader(new InputStreamReader(is));
        while ((line = rdr.readLine()) != null) {
            if (line.startsWith("#") || line.isEmpty()) {
                continue;
            }

            Rule rule = parseRule(line);
            if (rule != null) {
                rules.add(rule);
            }
        }

        // order rules by condition complexity descend
        rules.sort(new Comparator<Rule>() {
            @Override
            public int compare(Rule o1, Rule o2) {
                Condition c1 = o1.condition;
                Condition c2 = o2.condition;

                // Orders by placeholder count, then exists count, then comparison count, negated
                // so larger counts come first; e.g. a rule with two placeholders precedes one with
                // one placeholder and three comparisons. List.sort is stable, so equal rules keep
                // file order.
                int res;
                if (c1.placeholders.size() != c2.placeholders.size()) {
                    res = Integer.compare(c1.placeholders.size(), c2.placeholders.size());
                } else if (c1.exists.size() != c2.exists.size()) {
                    res = Integer.compare(c1.exists.size(), c2.exists.size());
                } else {
                    res = Integer.compare(c1.comparisons.size(), c2.comparisons.size());
                }

                return -res;
            }
        });

        return rules;
    }

    /**
     * The first colon separates condition from response; later colons stay in the response text.
     */
    private Rule parseRule(String line) {
        int idx = line.indexOf(":");
        if (idx == -1) {
            return null;
        }

        String pre = line.substring(0, idx).trim();
        String post = line.substring(idx + 1).trim();

        // post
        post = post.replaceAll("(^\"|\";?$)", "").trim();
        // The replaceAll above strips one leading quote and a trailing quote with optional
        // semicolon. result holds alternating literal and {name} pieces, holder the bare names;
        // e.g. Hi {name}! gives result [Hi , {name}, !] and holder [name].
        List<String> result = new ArrayList<>();
        List<String> holder = new ArrayList<>();
        Matcher matcher = RESULT_PAT.matcher(post);
        int pos = 0;
        while (matcher.find()) {
            int start = matcher.start();
            if (pos < start) {
                result.add(post.substring(pos, start));
            }

            pos = matcher.end();

            String each = matcher.group();
            result.add(each);
            holder.add(each.substring(1, each.length() - 1));
        }

        // Keeps trailing literal text after the last placeholder.
        if (pos < post.length()) {
            result.add(post.substring(pos));
        }

        // pre
        int start = pre.indexOf('(');
        // The condition needs both parentheses; with either missing, a substring call below throws
        // StringIndexOutOfBoundsException.
        int end = pre.indexOf(')');
        String act = pre.substring(0, start);

        List<String> exists = new ArrayList<>();
        List<Comparison> comparisons = new ArrayList<>();

        String all = pre.substring(start + 1, end);
        // An empty condition like "()" yields one empty piece, skipped below.
        String[] params = all.split(",");
        for (String p : params) {
            p = p.trim();

            if (p.isEmpty()) {
                continue;
            }

            // comparison
            matcher = COMPARE_PAT.matcher(p);
            // Comparisons are tested first, so a parameter containing >, < or = never becomes a
            // placeholder or exists slot.
            if (matcher.matches()) {
                String src = matcher.group(1);
                Operator op = Operator.fromText(matcher.group(2));

                Object tar = matcher.group(3);
                // Only < and > targets become Float, which Comparison.isMatch casts back; a
                // non-numeric target after them throws NumberFormatException here, while equality
                // keeps the raw string.
                if (op == Operator.Less || op == Operator.Greater) {
                    tar = Float.parseFloat(matcher.group(3));
                }
                comparisons.add(new Comparison(src, op, tar));
                continue;
            }

            // placeholder bound in the response
            if (holder.contains(p)) {
                continue;
            }

            // slot not inside {}
            exists.add(p);
        }

        return new Rule(new Condition(act, exists, holder, comparisons), result);
    }

    @Override
    public String generate(List<SystemAction> actions, Object... args) {
        // A first argument that is not an Integer throws ClassCastException; no arguments mean 0.
        int askTimes = 0;
        if (args != null && args.length > 0) {
            askTimes = (int) args[0];
        }

        List<String> ans = new ArrayList<>();

        // Each action contributes at most one piece, from its first matching rule; unmatched
        // actions contribute nothing.
        for (SystemAction act : actions) {
            for (Rule r : rules) {
                List<Pair<String, String>> args2 = new ArrayList<>();
                if (isMatch(r, act, askTimes, args2)) {
                    // prepare replacement
                    List<String> res = new ArrayList<>(r.result);
                    for (Pair<String, String> each : args2) {
                        // Replaces only the first remaining {slot} piece, so repeated placeholders
                        // fill in order of binding.
                        int idx = res.indexOf(each.getLeft());
                        if (idx != -1) {
                            res.set(idx, each.getRight());
                        }
                    }

                    ans.add(String.join("", res));

                    break;
                }
            }
        }

        if (ans.isEmpty()) {
            return defaultResponse;
        }

        // Pieces from several actions are joined with no separator.
        return String.join("", ans);
    }

    /**
     * fromText falls back to Equal for any text that is not exactly >, < or =, so == and >= both
     * mean equality.
     */
    enum Operator {
        Greater(">"),
        Less("<"),
        Equal("=");

        private String text;

        Operator(String text) {
            this.text = text;
        }

        public static Operator fromText(String text) {
            for (Operator op : Operator.values()) {
                if (op.text.equals(text)) {
                    return op;
                }
            }

            return Equal;
        }
    }

    class Comparison {
        public final String source;
        public final Operator operator;
        public final Object target;

        Comparison(String source, Operator operator, Object target) {
            this.source = source;
            this.operator = operator;
            this.target = target;
        }

        /**
         * Equal compares string forms, so a null input matches only the target "null"; Less and
         * Greater parse the input's string form as a float, throwing on null or non-numeric input.
         */
        boolean isMatch(Object input) {
            if (operator == Operator.Equal) {
                return String.valueOf(input).equals(String.valueOf(target));
            }

            if (operator == Operator.Less) {
                float actual = Float.parseFloat(input.toString());
                return actual < (float) target;
            }

            if (operator == Operator.Greater) {
                float actual = Float.parseFloat(input.toString());
                return actual > (float) target;
            }

            return false;
        }
    }

    /**
     * Holds a rule's act name, slots that must be requested, placeholder names in response order
     * and comparisons; the list sizes drive rule ordering.
     */
    class Condition {
        public final String act;
        public final List<String> exists;
        public final List<String> placeholders;
        public final List<Comparison> comparisons;

        Condition(String act, List<String> exists, List<String> holder, List<Comparison> comparisons) {
            this.act = act;
            this.exists = exists;
            this.placeholders = holder;
            this.comparisons = comparisons;
        }
    }

    /**
     * Pairs a Condition with the response split into literal and {placeholder} pieces.
     */
    class Rule {
        public final Condition condition;
        public final List<String> result;

        public Rule(Condition condition, List<String> result) {
            this.condition = condition;
            this.result = result;
        }
    }
}
