/*
 * Keeps a running debug record on an intention: each call adds one JSON object to a "rules" array,
 * creating the debug object and the array on first use, so the array lists rules in call order.
 */
package com.xiaomi.ai.nlp.lattice.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.rule.RuleApplyPhase;

import java.util.Map;

public class RuleUtils {

    /**
     * Appends one applied rule (its items and the phase) to the intention's debug info under
     * "rules", when the lattice renders debug output.
     */
    public static void renderDebug(Lattice lattice, BaseIntention intention, RuleApplyPhase phase,
            Map<String, String> items) {
        // Returns quietly when rendering is off, so callers can call this on every rule
        // application without checking first.
        if (lattice == null || !lattice.isToRender() || intention == null) {
            return;
        }
        JsonObject debugInfo = intention.getDebugInfo();
        if (debugInfo == null) {
            debugInfo = new JsonObject();
            intention.setDebugInfo(debugInfo);
        }
        JsonObject rule = new JsonObject();
        // The phase goes in first, and addProperty overwrites, so an item keyed "phase" replaces
        // it.
        rule.addProperty("phase", phase.name());
        for (Map.Entry<String, String> item : items.entrySet()) {
            rule.addProperty(item.getKey(), item.getValue());
        }
        if (!debugInfo.has("rules")) {
            debugInfo.add("rules", new JsonArray());
        }
        debugInfo.getAsJsonArray("rules").add(rule);
    }
}
