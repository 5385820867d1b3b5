package com.xiaomi.ai.nlu.engine.recognition;

import com.xiaomi.ai.nlu.bertTokenization.tokenizer.preprocessor.BertWordPiecePreProcessor;

import edu.cmu.sphinx.jsgf.JSGFGrammarParseException;
import edu.cmu.sphinx.jsgf.JSGFRuleGrammar;
import edu.cmu.sphinx.jsgf.JSGFRuleGrammarFactory;
import edu.cmu.sphinx.jsgf.JSGFRuleGrammarManager;
import edu.cmu.sphinx.jsgf.parser.JSGFParser;
import edu.cmu.sphinx.jsgf.rule.JSGFRule;
import edu.cmu.sphinx.jsgf.rule.JSGFRuleAlternatives;
import edu.cmu.sphinx.jsgf.rule.JSGFRuleCount;
import edu.cmu.sphinx.jsgf.rule.JSGFRuleName;
import edu.cmu.sphinx.jsgf.rule.JSGFRuleSequence;
import edu.cmu.sphinx.jsgf.rule.JSGFRuleTag;
import edu.cmu.sphinx.jsgf.rule.JSGFRuleToken;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.speech.EngineStateError;
import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleCount;
import javax.speech.recognition.RuleName;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

/**
 * Loads JSGF rule grammars for text parsing. The JSGF text is read by the sphinx4 JSGF parser;
 * its rules become javax.speech rules whose tokens are normalised the way queries are (lower case,
 * one token per CJK character), so a grammar may write "播放" or "播 放" alike.
 */
public class BaseRecognizer {

  private static final BertWordPiecePreProcessor PRE_PROCESSOR = new BertWordPiecePreProcessor();

  private JSGFRuleGrammarManager manager;
  private final List<BaseRuleGrammar> grammars = new ArrayList<>();

  public void allocate() {
    if (manager == null) {
      manager = new JSGFRuleGrammarManager();
    }
  }

  /**
   * Loads grammar grammarName from base + grammarName (dots as folders) + ".gram", and the
   * grammars it imports from beside it, then resolves every rule reference among them.
   */
  public BaseRuleGrammar loadJSGF(URL base, String grammarName)
      throws GrammarException, IOException {
    if (manager == null) {
      throw new EngineStateError("recognizer not allocated");
    }
    List<BaseRuleGrammar> loaded = new ArrayList<>();
    BaseRuleGrammar grammar = load(base, grammarName, loaded);
    BaseRuleGrammar[] linked = loaded.toArray(new BaseRuleGrammar[0]);
    for (BaseRuleGrammar each : linked) {
      each.grammars = linked;
    }
    for (BaseRuleGrammar each : linked) {
      each.link();
    }
    grammars.addAll(loaded);
    return grammar;
  }

  private BaseRuleGrammar load(URL base, String grammarName, List<BaseRuleGrammar> loaded)
      throws GrammarException, IOException {
    for (BaseRuleGrammar grammar : loaded) {
      if (grammar.getName().equals(grammarName)) {
        return grammar;
      }
    }
    URL url = new URL(base, grammarName.replace('.', '/') + ".gram");
    JSGFRuleGrammar jsgf;
    // the sphinx parser keeps its state in static fields: one grammar at a time
    try {
      synchronized (JSGFParser.class) {
        jsgf = JSGFParser.newGrammarFromJSGF(url, new JSGFRuleGrammarFactory(manager));
      }
    } catch (JSGFGrammarParseException e) {
      throw new GrammarException(url + ":" + e.lineNumber + ":" + e.charNumber + ": " + e.message);
    }
    BaseRuleGrammar grammar = new BaseRuleGrammar(jsgf.getName());
    for (String ruleName : jsgf.getRuleNames()) {
      grammar.setRule(ruleName, convert(jsgf.getRule(ruleName)), jsgf.isRulePublic(ruleName));
    }
    for (JSGFRuleName imported : jsgf.getImports()) {
      grammar.addImport(new RuleName(imported.getRuleName()));
    }
    loaded.add(grammar);
    for (JSGFRuleName imported : jsgf.getImports()) {
      load(base, imported.getFullGrammarName(), loaded);
    }
    return grammar;
  }

  /**
   * Makes the enabled state set on each loaded grammar take effect.
   */
  public void commitChanges() {
    for (BaseRuleGrammar grammar : grammars) {
      grammar.commit();
    }
  }

  static Rule ruleForJSGF(String text) throws GrammarException {
    JSGFRule rule;
    synchronized (JSGFParser.class) {
      rule = JSGFParser.ruleForJSGF(text);
    }
    if (rule == null) {
      throw new GrammarException("not a JSGF rule: " + text);
    }
    return convert(rule);
  }

  /**
   * A sequence or a list of alternatives with one member (as the parser wraps each alternative)
   * becomes that member.
   */
  private static Rule convert(JSGFRule rule) {
    if (rule instanceof JSGFRuleToken) {
      return new RuleToken(PRE_PROCESSOR.preProcess(((JSGFRuleToken) rule).getText(), true));
    }
    if (rule instanceof JSGFRuleName) {
      return new RuleName(((JSGFRuleName) rule).getRuleName());
    }
    if (rule instanceof JSGFRuleSequence) {
      List<JSGFRule> parts = ((JSGFRuleSequence) rule).getRules();
      return parts.size() == 1 ? convert(parts.get(0)) : new RuleSequence(convert(parts));
    }
    if (rule instanceof JSGFRuleAlternatives) {
      List<JSGFRule> choices = ((JSGFRuleAlternatives) rule).getRules();
      List<Float> weights = ((JSGFRuleAlternatives) rule).getWeights();
      if (weights == null) {
        return choices.size() == 1 ? convert(choices.get(0))
            : new RuleAlternatives(convert(choices));
      }
      float[] values = new float[weights.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = weights.get(i);
      }
      return new RuleAlternatives(convert(choices), values);
    }
    if (rule instanceof JSGFRuleCount) {
      int count = ((JSGFRuleCount) rule).getCount();
      return new RuleCount(convert(((JSGFRuleCount) rule).getRule()),
          count == JSGFRuleCount.OPTIONAL ? RuleCount.OPTIONAL
              : count == JSGFRuleCount.ONCE_OR_MORE ? RuleCount.ONCE_OR_MORE
                  : RuleCount.ZERO_OR_MORE);
    }
    if (rule instanceof JSGFRuleTag) {
      return new RuleTag(convert(((JSGFRuleTag) rule).getRule()), ((JSGFRuleTag) rule).getTag());
    }
    throw new IllegalArgumentException("unknown JSGF rule " + rule);
  }

  private static Rule[] convert(List<JSGFRule> rules) {
    Rule[] converted = new Rule[rules.size()];
    for (int i = 0; i < converted.length; i++) {
      converted[i] = convert(rules.get(i));
    }
    return converted;
  }
}
