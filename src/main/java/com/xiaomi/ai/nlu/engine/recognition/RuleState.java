/*
 * Decides whether a grammar rule stands for the special VOID or NULL rule, setting the matching
 * flag. A rule name spelled VOID or NULL is flagged at once; any other name is looked up through
 * getRule, and only if the rule it resolves to is itself a name reference to VOID or NULL is a
 * flag set. Rules that are not name references leave both flags false.
 */
package com.xiaomi.ai.nlu.engine.recognition;

import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;

class RuleState {
    boolean isVoid; // this is set for the VOID rule
    boolean isNull; // this is set for the NULL rule

    RuleState(Rule rule, RuleGrammar[] ruleGrammarArray) {
        if (rule instanceof RuleName) {

            RuleName ruleName = (RuleName) rule;
            String simpleRuleName = ruleName.getSimpleRuleName();

            // VOID and NULL may also be defined as regular rules
            if (simpleRuleName.equals("VOID")) {
                isVoid = true;
                return;
            }
            if (simpleRuleName.equals("NULL")) {
                isNull = true;
                return;
            }

            // Resolves just one level, so VOID reached through two references stays unflagged; a
            // failed lookup prints an error and leaves both flags false.
            Rule localRule = getRule(ruleName, ruleGrammarArray);
            if (localRule == null) {
                System.out.println("ERROR: Could not find rule " + ruleName);
            }

            if (localRule instanceof RuleName) {
                simpleRuleName = ((RuleName) localRule).getSimpleRuleName();
                if (simpleRuleName.equals("VOID")) {
                    isVoid = true;
                } else if (simpleRuleName.equals("NULL")) {
                    isNull = true;
                }
            }
        }
    } // constructor

    /**
     * Returns the named rule from the first grammar whose name equals the reference's grammar
     * part, or null when none match.
     */
    Rule getRule(RuleName ruleName, RuleGrammar[] ruleGrammarArray) {
        String grammarName = ruleName.getSimpleGrammarName();
        for (RuleGrammar ruleGrammar : ruleGrammarArray) {
            if (ruleGrammar.getName().equals(grammarName)) {
                return ruleGrammar.getRuleInternal(ruleName.getSimpleRuleName());
            }
        }
        return null;
    }

} // class RuleState
