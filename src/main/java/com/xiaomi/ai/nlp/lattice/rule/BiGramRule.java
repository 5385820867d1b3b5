/*
 * Runs only in a best-path phase with a language model. It checks the first routed node against
 * its best predecessor and its best successor, using allow-lists and the model's bigrams. When
 * either pairing is unknown, the node leaves the shortest path. A BIGRAM_ENTITY node over the same
 * span is spliced into the best chain in its place. The new node's slot and value come from an
 * alternative node found by getPrunedNodes, or fall back to "eps" and the token. Entities whose
 * metadata shows enough queries and a high name_iwp are left alone.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.entity.EntityType;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.lattice.Node;
import com.xiaomi.ai.nlp.lattice.util.RuleUtils;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BiGramRule extends Rule {
    /**
     * Tokens accepted as the best successor without asking the model; prevBiGrams plays the same
     * role for the best predecessor.
     */
    private List<String> postBiGrams;
    private List<String> prevBiGrams;

    public BiGramRule(int priority, List<RuleElem> source) {
        super(priority, source);
        this.prevBiGrams = new ArrayList();
        this.postBiGrams = new ArrayList();
    }

    public BiGramRule(BiGramRule biGramRule) {
        super(biGramRule);
        this.prevBiGrams = new ArrayList();
        this.postBiGrams = new ArrayList();
        // The copy shares the source rule's list instances, and the fresh lists made just above
        // are dropped.
        this.prevBiGrams = biGramRule.prevBiGrams;
        this.postBiGrams = biGramRule.postBiGrams;
    }

    /**
     * Picks an alternative to node from the other nodes that begin at its begin index, end at its
     * end index, and have node's best successor among their successors. Returns the first after
     * sorting by Node's natural order, or null when none qualify.
     */
    private Node getPrunedNodes(Node node, Lattice lattice) {
        Entity entity = node.getEntity();
        Set set = new HashSet(lattice.getBeginIndexNodes().get(Integer.valueOf(entity.getBeginIndex())));
        set.remove(node);
        Iterator it = set.iterator();
        while (it.hasNext()) {
            if (!((Node) it.next()).getSuccessors().contains(node.getBestSuccessor())) {
                it.remove();
            }
        }
        Set endSet = lattice.getEndIndexNodes().get(Integer.valueOf(entity.getEndIndex()));
        // Iterates over a copy so that removing entries from set inside the loop is allowed.
        for (Object obj : new ArrayList(set)) {
            Node endNode = (Node) obj;
            if (!endSet.contains(endNode)) {
                set.remove(endNode);
            }
        }
        ArrayList list = new ArrayList(set);
        if (list.size() == 0) {
            return null;
        }
        Collections.sort(list);
        return (Node) list.get(0);
    }

    private void renderDebug(Lattice lattice, BaseIntention baseIntention, RuleApplyPhase ruleApplyPhase) {
        HashMap hashMap = new HashMap();
        hashMap.put("source", renderSource());
        hashMap.put("route", renderRoutInfo());
        hashMap.put("priority", renderPriority());
        hashMap.put("rule_type", renderRuleType());
        RuleUtils.renderDebug(lattice, baseIntention, ruleApplyPhase, hashMap);
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public Rule copy() {
        return new BiGramRule(this);
    }

    public List<String> getPostBiGrams() {
        return this.postBiGrams;
    }

    public List<String> getPrevBiGrams() {
        return this.prevBiGrams;
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    public String renderRuleType() {
        return "bigram_rule";
    }

    public void setPostBiGrams(List<String> list) {
        this.postBiGrams = list;
    }

    public void setPrevBiGrams(List<String> list) {
        this.prevBiGrams = list;
    }

    @Override // com.xiaomi.ai.nlp.lattice.rule.Rule
    protected void apply(Lattice lattice, BaseIntention baseIntention, RuleApplyPhase ruleApplyPhase, LanguageModel languageModel) {
        // Bigram lookups need the model, and the rewiring below only makes sense on the best path.
        if (!ruleApplyPhase.isApplyBestPath() || languageModel == null) {
            return;
        }
        // Only the first node of the matched route is examined.
        Route route = getRouteInfo().getPath().get(0);
        Node node = lattice.getNodeIndexToNodes().get(Integer.valueOf(route.getNodeIndex()));
        Node bestPredecessor = node.getBestPredecessor();
        Node bestSuccessor = node.getBestSuccessor();
        JsonObject metaInfo = node.getEntity().getMetaInfo();
        // Frequently queried or well-recognized entities are kept as they are
        if (metaInfo != null && metaInfo.has("query_count") && metaInfo.has("name_iwp")) {
            int queryCount = metaInfo.get("query_count").getAsInt();
            double nameIwp = metaInfo.get("name_iwp").getAsDouble();
            // && binds tighter than ||. Example: 150 queries with name_iwp 0.8 keeps the node,
            // while 50 queries need name_iwp of at least 0.95.
            if (queryCount >= 100 && nameIwp > 0.75 || nameIwp >= 0.95) {
                return;
            }
        }
        // The predecessor side is unknown when its token is missing from prevBiGrams and the model
        // has no bigram for (node token, predecessor token). The successor side is checked the
        // same way with (successor token, node token).
        boolean prevUnknown = !this.prevBiGrams.contains(lattice.getToken(bestPredecessor))
                && !languageModel.containsBigram2(lattice.getToken(node), lattice.getToken(bestPredecessor));
        // Replace the node when a bigram with either neighbour is unknown
        if (prevUnknown || (!this.postBiGrams.contains(lattice.getToken(bestSuccessor))
                && !languageModel.containsBigram2(lattice.getToken(bestSuccessor), lattice.getToken(node)))) {
            node.setShortestPath(false);
            Node prunedNode = getPrunedNodes(node, lattice);
            Entity entity = node.getEntity();
            Entity bigramEntity = new Entity(entity.getBeginIndex(), entity.getEndIndex(), entity.getToken(),
                    entity.getNormToken(), prunedNode == null ? "eps" : prunedNode.getEntity().getSlot(),
                    prunedNode == null ? entity.getToken() : prunedNode.getEntity().getSlotValue(),
                    EntityType.BIGRAM_ENTITY);
            // addEntity returns the new node's index, which is used to look the node up in the
            // index map.
            int addEntity = lattice.addEntity(bigramEntity, false, this);
            Node newNode = lattice.getNodeIndexToNodes().get(Integer.valueOf(addEntity));
            newNode.setShortestPath(true);
            // Links both ways so the new node takes the old one's place between the same
            // neighbours; both neighbours must be non-null here.
            bestPredecessor.setBestSuccessor(newNode);
            newNode.setBestPredecessor(bestPredecessor);
            newNode.setBestSuccessor(bestSuccessor);
            bestSuccessor.setBestPredecessor(newNode);
            renderDebug(lattice, baseIntention, ruleApplyPhase);
        }
    }
}
