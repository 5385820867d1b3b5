/*
 * Holds a JSGF rule grammar in memory for parsing text. BaseRecognizer fills it with setRule and
 * addImport, points grammars at every grammar loaded together, and then calls link, which uses
 * resolve to rewrite each rule reference to a qualified name. parse then hands the tokens, this
 * grammar and that array to RuleParser. Enabling takes two steps: setEnabled records the request
 * and commit copies it into active.
 */
package com.xiaomi.ai.nlu.engine.recognition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.speech.recognition.FinalRuleResult;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.GrammarListener;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.ResultListener;
import javax.speech.recognition.ResultToken;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;

/**
 * A rule grammar as BaseRecognizer loads it from JSGF: its rules, which of them are public, its
 * imports, and the grammars its rule references are resolved against (itself and the grammars
 * loaded with it). It holds no reference to the recognizer, so it is cached and read back whole.
 * It parses text; it takes no part in recognizing audio, so no results come to its listeners.
 */
public class BaseRuleGrammar implements RuleGrammar, Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * Insertion order keeps listRuleNames and toString in the order rules were set; replacing a rule
   * keeps its place.
   */
  private Map<String, Rule> rules = new LinkedHashMap<>();
  private Set<String> publicRules = new HashSet<>();
  /**
   * Holds rules turned off one by one; only isEnabled(String) reads this, and every whole-grammar
   * setEnabled clears it.
   */
  private Set<String> disabledRules = new HashSet<>();
  private List<RuleName> imports = new ArrayList<>();
  private boolean enabled;
  private boolean active;
  private int activationMode = RECOGNIZER_FOCUS;
  /**
   * Starts as just this grammar so resolve and parse work on their own; loadJSGF replaces it with
   * the array shared by all grammars loaded together.
   */
  BaseRuleGrammar[] grammars = {this};

  BaseRuleGrammar(String name) {
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public RuleParse parse(String text, String ruleName) throws GrammarException {
    // An all-space text gives no tokens, whereas splitting an empty string would give one empty
    // token.
    String trimmed = text.trim();
    return parse(trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+"), ruleName);
  }

  @Override
  public RuleParse parse(String[] tokens, String ruleName) throws GrammarException {
    return RuleParser.parse(tokens, this, grammars, ruleName);
  }

  @Override
  public RuleParse parse(FinalRuleResult finalRuleResult, int nBest, String ruleName)
      throws GrammarException {
    ResultToken[] best = finalRuleResult.getAlternativeTokens(nBest);
    String[] tokens = new String[best.length];
    for (int i = 0; i < best.length; i++) {
      tokens[i] = best[i].getSpokenText();
    }
    return parse(tokens, ruleName);
  }

  /**
   * Gives the fully qualified name of a rule reference as seen from this grammar: a rule of its
   * own, a rule named by an import (single or .*) or a rule of a grammar named in the reference.
   * NULL and VOID stay as they are; null when no grammar defines the rule.
   */
  @Override
  public RuleName resolve(RuleName ruleName) throws GrammarException {
    String simple = ruleName.getSimpleRuleName();
    String grammarName = ruleName.getFullGrammarName();
    // A reference that names its grammar is looked up only there and never falls back to imports:
    // <g.a> resolves only if a linked grammar g defines a.
    if (grammarName != null) {
      BaseRuleGrammar grammar = findGrammar(grammarName);
      return grammar != null && grammar.rules.containsKey(simple)
          ? new RuleName(grammar.name + "." + simple) : null;
    }
    if (simple.equals("NULL") || simple.equals("VOID")) {
      return ruleName;
    }
    // Local rules shadow imports, so a grammar that defines <a> itself never reports <a> as
    // ambiguous.
    if (rules.containsKey(simple)) {
      return new RuleName(name + "." + simple);
    }
    RuleName found = null;
    for (RuleName imported : imports) {
      BaseRuleGrammar grammar = findGrammar(imported.getFullGrammarName());
      String importedRule = imported.getSimpleRuleName();
      // A wildcard import exposes only public rules, while a single-rule import accepts any rule
      // the named grammar defines.
      if (grammar == null || !(importedRule.equals("*") ? grammar.publicRules.contains(simple)
          : importedRule.equals(simple) && grammar.rules.containsKey(simple))) {
        continue;
      }
      // Two imports that give the rule from the same grammar, such as <g.a> and <g.*>, are not
      // ambiguous; two different grammars throw.
      if (found != null && !found.getFullGrammarName().equals(grammar.name)) {
        throw new GrammarException("<" + simple + "> is ambiguous in grammar " + name);
      }
      found = new RuleName(grammar.name + "." + simple);
    }
    // Null when nothing matches; link turns that into an undefined-rule error.
    return found;
  }

  private BaseRuleGrammar findGrammar(String grammarName) {
    for (BaseRuleGrammar grammar : grammars) {
      if (grammar.name.equals(grammarName)) {
        return grammar;
      }
    }
    return null;
  }

  /**
   * Rewrites every rule reference of every rule into its fully qualified name, so the parser
   * finds the rule in whichever grammar defines it.
   */
  void link() throws GrammarException {
    for (Map.Entry<String, Rule> rule : rules.entrySet()) {
      link(rule.getValue(), rule.getKey());
    }
  }

  private void link(Rule rule, String inRule) throws GrammarException {
    if (rule instanceof RuleName) {
      // The RuleName object is changed in place, so the stored rule itself now carries the
      // qualified name: <a> defined in g becomes g.a.
      RuleName resolved = resolve((RuleName) rule);
      if (resolved == null) {
        throw new GrammarException(
            "undefined rule " + rule + " in <" + inRule + "> of grammar " + name);
      }
      ((RuleName) rule).setRuleName(resolved.getRuleName());
    } else if (rule instanceof RuleSequence || rule instanceof RuleAlternatives) {
      // Tokens need no linking; containers, counts and tags are walked recursively so every nested
      // reference is resolved.
      Rule[] parts = rule instanceof RuleSequence ? ((RuleSequence) rule).getRules()
          : ((RuleAlternatives) rule).getRules();
      for (int i = 0; parts != null && i < parts.length; i++) {
        link(parts[i], inRule);
      }
    } else if (rule instanceof RuleCount) {
      link(((RuleCount) rule).getRule(), inRule);
    } else if (rule instanceof RuleTag) {
      link(((RuleTag) rule).getRule(), inRule);
    }
  }

  /**
   * What setEnabled asked for takes effect.
   */
  void commit() {
    // Until this runs, isActive keeps the old state even after setEnabled;
    // BaseRecognizer.commitChanges calls it for every grammar it loaded.
    active = enabled;
  }

  @Override
  public Rule getRule(String ruleName) {
    Rule rule = rules.get(ruleName);
    // Returns a copy so callers can edit it without changing the grammar; getRuleInternal returns
    // the stored rule itself.
    return rule == null ? null : rule.copy();
  }

  @Override
  public Rule getRuleInternal(String ruleName) {
    return rules.get(ruleName);
  }

  @Override
  public void setRule(String ruleName, Rule rule, boolean isPublic) {
    if (rule == null) {
      throw new NullPointerException("rule " + ruleName);
    }
    rules.put(ruleName, rule);
    // Setting a rule again as non-public removes its public mark, so the last setRule decides
    // whether wildcard imports see it.
    if (isPublic) {
      publicRules.add(ruleName);
    } else {
      publicRules.remove(ruleName);
    }
  }

  @Override
  public void deleteRule(String ruleName) {
    // An unknown name throws IllegalArgumentException, here and in isRulePublic,
    // setEnabled(String, boolean) and isEnabled(String).
    checkRule(ruleName);
    rules.remove(ruleName);
    publicRules.remove(ruleName);
    disabledRules.remove(ruleName);
  }

  @Override
  public String[] listRuleNames() {
    return rules.keySet().toArray(new String[0]);
  }

  @Override
  public boolean isRulePublic(String ruleName) {
    checkRule(ruleName);
    return publicRules.contains(ruleName);
  }

  private void checkRule(String ruleName) {
    if (!rules.containsKey(ruleName)) {
      throw new IllegalArgumentException("no rule <" + ruleName + "> in grammar " + name);
    }
  }

  @Override
  public Rule ruleForJSGF(String text) throws GrammarException {
    return BaseRecognizer.ruleForJSGF(text);
  }

  @Override
  public void addImport(RuleName importName) {
    // Adding the same import twice keeps one entry.
    if (!imports.contains(importName)) {
      imports.add(importName);
    }
  }

  @Override
  public void removeImport(RuleName importName) {
    if (!imports.remove(importName)) {
      throw new IllegalArgumentException("no import " + importName + " in grammar " + name);
    }
  }

  @Override
  public RuleName[] listImports() {
    return imports.toArray(new RuleName[0]);
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    // Enabling or disabling the whole grammar also re-enables every rule that was turned off on
    // its own.
    disabledRules.clear();
  }

  @Override
  public void setEnabled(String ruleName, boolean enabled) {
    checkRule(ruleName);
    if (enabled) {
      disabledRules.remove(ruleName);
    } else {
      disabledRules.add(ruleName);
    }
  }

  @Override
  public void setEnabled(String[] ruleNames, boolean enabled) {
    for (String ruleName : ruleNames) {
      // Stops at the first unknown name, and the names before it stay changed.
      setEnabled(ruleName, enabled);
    }
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean isEnabled(String ruleName) {
    checkRule(ruleName);
    // A rule counts as enabled only while the grammar as a whole is enabled.
    return enabled && !disabledRules.contains(ruleName);
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public int getActivationMode() {
    return activationMode;
  }

  @Override
  public void setActivationMode(int mode) {
    // Only the three Grammar activation modes are accepted; the default is RECOGNIZER_FOCUS.
    if (mode != RECOGNIZER_FOCUS && mode != RECOGNIZER_MODAL && mode != GLOBAL) {
      throw new IllegalArgumentException("activation mode " + mode);
    }
    activationMode = mode;
  }

  @Override
  public Recognizer getRecognizer() {
    return null;
  }

  @Override
  public void addGrammarListener(GrammarListener listener) {
  }

  @Override
  public void removeGrammarListener(GrammarListener listener) {
  }

  @Override
  public void addResultListener(ResultListener listener) {
  }

  @Override
  public void removeResultListener(ResultListener listener) {
  }

  @Override
  public String toString() {
    // Writes the header, the imports and then each rule in stored order, marking public ones;
    // after linking, references show their qualified names.
    StringBuilder sb = new StringBuilder("grammar ").append(name).append(";\n");
    for (RuleName imported : imports) {
      sb.append("import <").append(imported.getRuleName()).append(">;\n");
    }
    for (Map.Entry<String, Rule> rule : rules.entrySet()) {
      sb.append(publicRules.contains(rule.getKey()) ? "public <" : "<").append(rule.getKey())
          .append("> = ").append(rule.getValue()).append(";\n");
    }
    return sb.toString();
  }
}
