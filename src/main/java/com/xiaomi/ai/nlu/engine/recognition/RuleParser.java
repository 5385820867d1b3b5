package com.xiaomi.ai.nlu.engine.recognition;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/**
 * Matches a token sequence against a rule of a linked grammar and builds the parse tree. The tree
 * keeps the JSAPI shapes: a matched token is a RuleToken, a sequence a RuleSequence of its parts,
 * an alternative the parse of the branch taken, an optional or repeated part a RuleSequence of its
 * repetitions (empty when skipped), a rule reference a ParsedRuleParse and a tag a ParsedRuleTag.
 * Both of the last carry the token index where their match ends.
 *
 * <p>Every (rule, start) pair is matched once and gives each end index it can reach with the
 * first parse found for it: alternatives in their written order, an optional part taken before it
 * is skipped, repetitions by their fewest count.
 */
public class RuleParser {

  private static final Map<Integer, Rule> NO_MATCH = Collections.emptyMap();

  private final String[] tokens;
  private final RuleGrammar[] grammars;
  private final Map<Rule, Map<Integer, Map<Integer, Rule>>> chart = new IdentityHashMap<>();

  private RuleParser(String[] tokens, RuleGrammar[] grammars) {
    this.tokens = tokens;
    this.grammars = grammars;
  }

  /**
   * Parses all of tokens with rule ruleName of grammar, whose rule references are resolved
   * against grammars. Returns null when the rule does not cover the tokens.
   */
  public static RuleParse parse(String[] tokens, RuleGrammar grammar, RuleGrammar[] grammars,
      String ruleName) throws GrammarException {
    Rule rule = grammar.getRuleInternal(ruleName);
    if (rule == null) {
      throw new GrammarException("no rule <" + ruleName + "> in grammar " + grammar.getName());
    }
    Rule body = new RuleParser(tokens, grammars).match(rule, 0).get(tokens.length);
    if (body == null) {
      return null;
    }
    return new ParsedRuleParse(new RuleName(grammar.getName() + "." + ruleName), body,
        tokens.length);
  }

  private Map<Integer, Rule> match(Rule rule, int start) {
    Map<Integer, Map<Integer, Rule>> byStart = chart.get(rule);
    if (byStart == null) {
      byStart = new HashMap<>();
      chart.put(rule, byStart);
    }
    Map<Integer, Rule> ends = byStart.get(start);
    if (ends != null) {
      return ends;
    }
    // A rule that comes back to the same start before it has consumed a token (left recursion)
    // matches nothing on that path.
    byStart.put(start, NO_MATCH);
    ends = matchRule(rule, start);
    byStart.put(start, ends);
    return ends;
  }

  private Map<Integer, Rule> matchRule(Rule rule, int start) {
    Map<Integer, Rule> ends = new LinkedHashMap<>();
    if (rule instanceof RuleToken) {
      String[] words = ((RuleToken) rule).getText().trim().split("\\s+");
      if (start + words.length > tokens.length) {
        return NO_MATCH;
      }
      for (int i = 0; i < words.length; i++) {
        if (!words[i].equals(tokens[start + i])) {
          return NO_MATCH;
        }
      }
      ends.put(start + words.length, new RuleToken(((RuleToken) rule).getText()));
    } else if (rule instanceof RuleName) {
      RuleName ruleName = (RuleName) rule;
      RuleState state = new RuleState(ruleName, grammars);
      if (state.isNull) {
        ends.put(start, new RuleSequence(new Rule[0]));
      } else if (!state.isVoid) {
        Rule target = state.getRule(ruleName, grammars);
        if (target != null) {
          for (Map.Entry<Integer, Rule> e : match(target, start).entrySet()) {
            ends.put(e.getKey(), new ParsedRuleParse(ruleName, e.getValue(), e.getKey()));
          }
        }
      }
    } else if (rule instanceof RuleSequence) {
      Rule[] parts = ((RuleSequence) rule).getRules();
      Map<Integer, List<Rule>> reached = new LinkedHashMap<>();
      reached.put(start, new ArrayList<>());
      for (int i = 0; parts != null && i < parts.length && !reached.isEmpty(); i++) {
        Map<Integer, List<Rule>> next = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<Rule>> at : reached.entrySet()) {
          for (Map.Entry<Integer, Rule> e : match(parts[i], at.getKey()).entrySet()) {
            if (!next.containsKey(e.getKey())) {
              List<Rule> parse = new ArrayList<>(at.getValue());
              parse.add(e.getValue());
              next.put(e.getKey(), parse);
            }
          }
        }
        reached = next;
      }
      for (Map.Entry<Integer, List<Rule>> e : reached.entrySet()) {
        ends.put(e.getKey(), new RuleSequence(e.getValue().toArray(new Rule[0])));
      }
    } else if (rule instanceof RuleAlternatives) {
      Rule[] choices = ((RuleAlternatives) rule).getRules();
      for (int i = 0; choices != null && i < choices.length; i++) {
        for (Map.Entry<Integer, Rule> e : match(choices[i], start).entrySet()) {
          ends.putIfAbsent(e.getKey(), e.getValue());
        }
      }
    } else if (rule instanceof RuleCount) {
      matchCount((RuleCount) rule, start, ends);
    } else if (rule instanceof RuleTag) {
      RuleTag ruleTag = (RuleTag) rule;
      for (Map.Entry<Integer, Rule> e : match(ruleTag.getRule(), start).entrySet()) {
        ends.put(e.getKey(), new ParsedRuleTag(e.getValue(), ruleTag.getTag(), e.getKey()));
      }
    }
    return ends;
  }

  private void matchCount(RuleCount ruleCount, int start, Map<Integer, Rule> ends) {
    Rule inner = ruleCount.getRule();
    if (ruleCount.getCount() == RuleCount.OPTIONAL) {
      for (Map.Entry<Integer, Rule> e : match(inner, start).entrySet()) {
        ends.put(e.getKey(), new RuleSequence(new Rule[] {e.getValue()}));
      }
    } else {
      // Breadth first, so each end index is reached by its fewest repetitions. A repetition that
      // consumes nothing is kept only as the first one.
      Map<Integer, List<Rule>> reached = new LinkedHashMap<>();
      Deque<Integer> queue = new ArrayDeque<>();
      for (Map.Entry<Integer, Rule> e : match(inner, start).entrySet()) {
        List<Rule> parse = new ArrayList<>();
        parse.add(e.getValue());
        reached.put(e.getKey(), parse);
        queue.add(e.getKey());
      }
      while (!queue.isEmpty()) {
        int pos = queue.poll();
        for (Map.Entry<Integer, Rule> e : match(inner, pos).entrySet()) {
          if (e.getKey() > pos && !reached.containsKey(e.getKey())) {
            List<Rule> parse = new ArrayList<>(reached.get(pos));
            parse.add(e.getValue());
            reached.put(e.getKey(), parse);
            queue.add(e.getKey());
          }
        }
      }
      for (Map.Entry<Integer, List<Rule>> e : reached.entrySet()) {
        ends.put(e.getKey(), new RuleSequence(e.getValue().toArray(new Rule[0])));
      }
    }
    if (ruleCount.getCount() != RuleCount.ONCE_OR_MORE) {
      ends.putIfAbsent(start, new RuleSequence(new Rule[0]));
    }
  }

  /**
   * The parse of a referenced rule, with the token index where its match ends.
   */
  public static class ParsedRuleParse extends RuleParse {

    private int pos;

    public ParsedRuleParse(RuleName ruleName, Rule rule, int pos) {
      super(ruleName, rule);
      this.pos = pos;
    }

    public int getPos() {
      return pos;
    }
  }

  /**
   * A matched tag around the parse of what it tags, with the token index where that match ends.
   */
  public static class ParsedRuleTag extends RuleTag {

    private int pos;

    public ParsedRuleTag(Rule rule, String tag, int pos) {
      super(rule, tag);
      this.pos = pos;
    }

    public int getPos() {
      return pos;
    }
  }
}
