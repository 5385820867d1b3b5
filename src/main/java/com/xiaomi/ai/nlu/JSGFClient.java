/*
 * Loads a JSGF grammar, reusing a cached copy when one exists. It then matches preprocessed text
 * against the "main" rule and walks the parse tree to collect every rule whose name starts with
 * slot, act or tag. parse turns those entries into an act name, a version and a list of slots with
 * positions, returned as a Semantic. loadGrammar must run before parse, because the grammar field
 * is unset until then.
 */
package com.xiaomi.ai.nlu;

import com.xiaomi.ai.edge.common.resource.Cache;
import com.xiaomi.ai.nlu.bertTokenization.tokenizer.preprocessor.BertWordPiecePreProcessor;
import com.xiaomi.ai.nlu.engine.recognition.BaseRecognizer;
import com.xiaomi.ai.nlu.engine.recognition.BaseRuleGrammar;
import com.xiaomi.ai.nlu.engine.recognition.RuleParser;

import edu.cmu.sphinx.util.props.ConfigurationManagerUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

import scala.collection.JavaConverters;

public class JSGFClient {
  RuleGrammar grammar;
  BertWordPiecePreProcessor preProcessor = new BertWordPiecePreProcessor();
  /**
   * Matches either a run of ASCII letters or a single CJK character. Slot start positions are
   * counted in these units.
   */
  Pattern tokenPattern = Pattern.compile("([a-zA-Z]+)|([\\u4e00-\\u9fa5])");

  /**
   * Walks the tree depth-first in pre-order, so entries are appended in tree order and a nested
   * slot inside an act is also recorded.
   */
  public static void parseNLUInfo(Rule rule, List<HashMap<String, String>> nluInfo) {
    if (rule instanceof RuleParse) {
      RuleParse ruleParse = ((RuleParse) rule);
      if (ruleParse.getRuleName() != null && (ruleParse.getRuleName().getSimpleRuleName()
          .startsWith("slot") || ruleParse.getRuleName().getSimpleRuleName().startsWith("act")
          || ruleParse.getRuleName().getSimpleRuleName().startsWith("tag"))) {
        StringBuilder tokens = new StringBuilder();
        parseTokens(ruleParse, tokens);
        HashMap<String, String> map = new HashMap<>();
        map.put("tokens", tokens.toString());
        map.put("nlu_info", ruleParse.getRuleName().getSimpleRuleName());
        // The cast requires the parser's ParsedRuleParse subclass, which carries the end position.
        map.put("end_idx", String.valueOf(((RuleParser.ParsedRuleParse) ruleParse).getPos()));
        nluInfo.add(map);
      }
      // Recursion continues after a match, so named rules nested inside a matched rule are
      // collected too.
      parseNLUInfo(((RuleParse) rule).getRule(), nluInfo);
    } else if ((rule instanceof RuleSequence) || (rule instanceof RuleAlternatives)) {
      Rule[] rules;
      if (rule instanceof RuleSequence) {
        rules = ((RuleSequence) rule).getRules();
      } else {
        rules = ((RuleAlternatives) rule).getRules();
      }
      if (rules == null) {
        return;
      }
      for (Rule child : rules) {
        parseNLUInfo(child, nluInfo);
      }
    } else if (rule instanceof RuleTag) {
      // A tag must wrap a ParsedRuleParse. Its children are visited whether or not the wrapped
      // rule name matches.
      RuleParse ruleParse = ((RuleParser.ParsedRuleParse) ((RuleParser.ParsedRuleTag) rule)
          .getRule());
      if (ruleParse.getRuleName() != null && (ruleParse.getRuleName().getSimpleRuleName()
          .startsWith("slot") || ruleParse.getRuleName().getSimpleRuleName().startsWith("act")
          || ruleParse.getRuleName().getSimpleRuleName().startsWith("tag"))) {
        StringBuilder tokens = new StringBuilder();
        parseTokens(((RuleParser.ParsedRuleTag) rule), tokens);
        HashMap<String, String> map = new HashMap<>();
        map.put("tokens", tokens.toString());
        map.put("tags", ((RuleParser.ParsedRuleTag) rule).getTag());
        map.put("nlu_info", ruleParse.getRuleName().getSimpleRuleName());
        map.put("end_idx", String.valueOf(((RuleParser.ParsedRuleTag) rule).getPos()));
        nluInfo.add(map);
      }
      // Recursing into the wrapped parse's rule, rather than the parse itself, stops its name from
      // being recorded a second time by the RuleParse branch.
      parseNLUInfo(ruleParse.getRule(), nluInfo);
    }
  }

  /**
   * Each token is prefixed with a space, so tokens "a" and "b" give " a b". All children of
   * alternatives are visited.
   */
  public static void parseTokens(Rule rule, StringBuilder tokens) {
    if (rule instanceof RuleToken) {
      tokens.append(" ");
      tokens.append(((RuleToken) rule).getText());
    } else if (rule instanceof RuleParse) {
      parseTokens(((RuleParse) rule).getRule(), tokens);
    } else if ((rule instanceof RuleSequence) || (rule instanceof RuleAlternatives)) {
      Rule[] rules;
      if (rule instanceof RuleSequence) {
        rules = ((RuleSequence) rule).getRules();
      } else {
        rules = ((RuleAlternatives) rule).getRules();
      }
      if (rules == null) {
        return;
      }
      for (Rule child : rules) {
        parseTokens(child, tokens);
      }
    } else if (rule instanceof RuleTag) {
      parseTokens(((RuleTag) rule).getRule(), tokens);
    }
  }

  /**
   * Uses root rule "main" and the "resource:" prefix for the URL.
   */
  public void loadGrammar(String grammarPath) throws Exception {
    loadGrammar(grammarPath, "main", "resource:");
  }

  public Semantic parse(String line) throws GrammarException {
    String processSequence = preProcessor.preProcess(line, true);
    // The rule "main" is fixed here, whatever root was passed to loadGrammar.
    RuleParse ruleParse = grammar.parse(processSequence, "main");
    ArrayList<HashMap<String, String>> nluInfo = new ArrayList<HashMap<String, String>>();
    parseNLUInfo(ruleParse, nluInfo);
    ArrayList<Slot> slots = new ArrayList<>();
    String actName = null;
    String version = null;
    for (int i = 0; i < nluInfo.size(); i++) {
      HashMap<String, String> map = nluInfo.get(i);
      if (map.get("nlu_info").startsWith("act_")) {
        // The name is split on "_": part 1 is the act and part 3 is the version. "act_play_v_2"
        // gives act "play" and version "2". A later act entry overwrites an earlier one.
        String[] actinfo = map.get("nlu_info").split("_");
        actName = actinfo[1];
        version = actinfo[3];
      } else if (map.get("nlu_info").startsWith("slot_")) {
        String tokens = map.get("tokens").replace(" ", "");
        String slotName = map.get("nlu_info").replace("slot_", "");
        int endIdx = Integer.parseInt(map.get("end_idx"));
        Matcher matcher = tokenPattern.matcher(tokens);
        // The start is found by counting letter runs and CJK characters back from endIdx. For
        // "打开abc" with endIdx 5 there are 3 units, so the start is 2. Characters that match
        // neither, such as digits, are not counted.
        int chCount = 0;
        while (matcher.find()) {
          chCount += 1;
        }
        slots.add(new Slot(tokens, slotName, endIdx - chCount, endIdx));
      } else if (map.get("nlu_info").startsWith("tag_")) {
        // The tag string has the form "name:value;name:value". Each pair becomes a slot with value
        // tagInfo[1] and name tagInfo[0], and no position (-1).
        String[] tags = map.get("tags").split(";");
        for (String tag : tags) {
          String[] tagInfo = tag.split(":");
          slots.add(new Slot(tagInfo[1], tagInfo[0], -1, -1));
        }
      }
    }
    scala.collection.immutable.List<Slot> slotSeq = convertListToSeq(slots);
    return new Semantic(actName, version, slotSeq);
  }

  public void loadGrammar(String fileName, String rootRule, String files) throws Exception {
    BaseRuleGrammar loadGrammar;
    BaseRecognizer recognizer = new BaseRecognizer ();
    Cache cache = Cache.getJavaCache();
    // The cache key is fileName + rootRule. On a hit the recognizer is never allocated.
    loadGrammar = cache.read(fileName + rootRule, BaseRuleGrammar.class, true);
    if (loadGrammar == null) {
      recognizer.allocate();
      URL grammarUrl = ConfigurationManagerUtils.resourceToURL(files + fileName);
      grammar = recognizer.loadJSGF(grammarUrl, rootRule);
      grammar.setEnabled(true);
      // Changes are committed before the grammar is cached and used.
      recognizer.commitChanges();
      cache.write(fileName + rootRule, grammar, true);
    } else {
      grammar = loadGrammar;
    }
  }

  /**
   * The Scala list keeps the ArrayList's order.
   */
  public scala.collection.immutable.List<Slot> convertListToSeq(ArrayList<Slot> inputList) {
    return JavaConverters.asScalaIteratorConverter(inputList.iterator()).asScala()
        .toList();
  }
}
