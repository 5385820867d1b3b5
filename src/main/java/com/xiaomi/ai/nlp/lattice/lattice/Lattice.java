/*
 * Builds a word lattice over character offsets of an input and finds a best path through it with a
 * bigram or n-gram language model or with a CRF model. Each node covers a span [begin, end), and
 * adding a node links it from every node ending at its begin and to every node beginning at its
 * end, so the two offset maps act as the lattice's adjacency. A start node ends at 0 and an end
 * node begins at the input length. Each shortestPath variant first fills Viterbi scores and
 * best-predecessor links, then backtraceViterbiPath marks the winning path.
 */
package com.xiaomi.ai.nlp.lattice.lattice;

import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lattice.crf.CrfModel;
import com.xiaomi.ai.nlp.lattice.crf.CrfSample;
import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.entity.EntityType;
import com.xiaomi.ai.nlp.lattice.resource.ResourceLoader;
import com.xiaomi.ai.nlp.lattice.rule.Rule;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;
import com.xiaomi.ai.nlp.lm.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Lattice {

    /**
     * Maps a begin offset to every node starting there; addEntity looks here for a new node's
     * successors and for an existing equal entity.
     */
    private Map<Integer, Set<Node>> beginIndexNodes;
    /**
     * Maps an end offset to every node ending there; addEntity looks here for a new node's
     * predecessors.
     */
    private Map<Integer, Set<Node>> endIndexNodes;
    /**
     * The start node has index 0 and added nodes take 1, 2 and so on, while the end node uses
     * Integer.MAX_VALUE so it never collides with them.
     */
    private Map<Integer, Node> nodeIndexToNodes;
    private int nextNodeIndex = 0;
    private Node initialNode;
    private Node terminalNode;

    private boolean isToRender;

    /**
     * size is the offset where the end node begins. The start node is filed under end offset 0 and
     * begin offset -1, and the end node under begin offset size and end offset -1, so spans
     * starting at 0 attach to the start node and spans ending at size attach to the end node.
     */
    public Lattice(int size, boolean isToRender) {
        beginIndexNodes = new HashMap<>();
        endIndexNodes = new HashMap<>();
        nodeIndexToNodes = new HashMap<>();

        nextNodeIndex = 0;

        // add a start node and a stop node to the lattice
        Entity initialEntity = new Entity(-1, 0, "<s>");
        this.initialNode = new Node(initialEntity, nextNodeIndex);
        ++nextNodeIndex;
        nodeIndexToNodes.put(nextNodeIndex - 1, initialNode);
        if (!endIndexNodes.containsKey(initialEntity.getEndIndex())) {
            endIndexNodes.put(initialEntity.getEndIndex(), new HashSet<Node>());
        }
        endIndexNodes.get(initialEntity.getEndIndex()).add(this.initialNode);

        Entity terminalEntity = new Entity(size, -1, "</s>");
        this.terminalNode = new Node(terminalEntity, Integer.MAX_VALUE);
        nodeIndexToNodes.put(Integer.MAX_VALUE, terminalNode);
        if (!beginIndexNodes.containsKey(terminalEntity.getBeginIndex())) {
            beginIndexNodes.put(terminalEntity.getBeginIndex(), new HashSet<Node>());
        }
        // At this point only the start node is indexed, ending at 0, so this links start to end
        // directly only when size is 0.
        if (endIndexNodes.containsKey(terminalEntity.getBeginIndex())) {
            for (Node from : endIndexNodes.get(terminalEntity.getBeginIndex())) {
                addEdge(from, terminalNode);
            }
        }
        beginIndexNodes.get(terminalEntity.getBeginIndex()).add(terminalNode);
        if (!beginIndexNodes.containsKey(initialEntity.getBeginIndex())) {
            beginIndexNodes.put(initialEntity.getBeginIndex(), new HashSet<Node>());
        }
        beginIndexNodes.get(initialEntity.getBeginIndex()).add(initialNode);
        if (!endIndexNodes.containsKey(terminalEntity.getEndIndex())) {
            endIndexNodes.put(terminalEntity.getEndIndex(), new HashSet<Node>());
        }
        endIndexNodes.get(terminalEntity.getEndIndex()).add(terminalNode);

        this.isToRender = isToRender;
    }

    /**
     * Returns null, which makes shortestPath3 skip decoding, when the line count differs from the
     * number of positions or is zero. The feature column count comes from splitting the first line
     * on tabs, e.g. "a\tb\tc" gives 3. Line i is added to the sample and set as the CRF feature of
     * every candidate node at position i.
     */
    private CrfSample addCrfFeatures(List<String> tokens, List<Set<Node>> crfNodeSets) {
        if (crfNodeSets.size() != tokens.size() || tokens.size() <= 0) {
            return null;
        }

        CrfSample crfSample = null;

        String[] tmp = tokens.get(0).split("\t");
        if (tmp.length <= 0) {
            return null;
        }

        crfSample = new CrfSample(tokens.size(), tmp.length);

        for (int i = 0; i < crfNodeSets.size(); ++i) {
            String labeledToken = tokens.get(i);
            crfSample.addToken(labeledToken);

            for (Node candNode : crfNodeSets.get(i)) {
                candNode.setCrfNodeFeature(labeledToken);
            }
        }

        return crfSample;
    }

    /**
     * Edges start with score 0 and empty info; the Viterbi passes fill both in.
     */
    private void addEdge(Node fromNode, Node toNode) {
        // add an edge
        Edge aEdge = new Edge(fromNode, toNode, 0.0);
        // add the edge to its starting and ending vertices
        fromNode.addLeavingEdge(aEdge);
        toNode.addEnteringEdge(aEdge);
    }

    /**
     * Resets node scores, Viterbi scores, path flags and every edge's score and info; best links
     * are cleared only on nodes flagged as CRF nodes, the only ones the CRF pass reads.
     */
    private void clearShortestPath() {
        for (Map.Entry<Integer, Node> entry : nodeIndexToNodes.entrySet()) {
            Node iNode = entry.getValue();
            if (iNode == null) {
                continue;
            }
            iNode.setScore(0.0);
            iNode.setViterbiScore(0.0F);
            iNode.setShortestPath(false);

            if (iNode.isCrfNode()) {
                iNode.setBestPredecessor(null);
                iNode.setBestSuccessor(null);
            }

            for (Edge iEdge : iNode.getLeavingEdges()) {
                iEdge.setScore(0.0);
                iEdge.setInfo(new JsonObject());
            }
        }
    }

    /**
     * Tokens are laid end to end, so each span starts where the previous one ended: tokens "ab"
     * and "c" give [0,2) and [2,3). Besides the plain token entity, each (slotValue, slot) pair
     * from the resource loader adds an entity for the same span unless its slot is in exceptTypes;
     * a null exceptTypes excludes nothing.
     */
    public static Lattice initLattice(String input, boolean isToRender, ResourceLoader resourceLoader,
                                      Set<String> exceptTypes, List<String> tokens) {
        List<Entity> entities = new ArrayList<>();
        int k = 0;
        for (String token : tokens) {
            Entity entity = new Entity(k, k + token.length(), token, token);
            entities.add(entity);
            for (Pair<String, String> slotValuePair : resourceLoader.getNTokenSlot(token)) {
                String slotValue = slotValuePair.getKey();
                String slot = slotValuePair.getValue();
                if (exceptTypes == null || !exceptTypes.contains(slot)) {
                    EntityType entityType;
                    // A token equal to the slot value is a direct match; otherwise the token is an
                    // alias of that value.
                    if (token.equals(slotValue)) {
                        entityType = EntityType.INIT_PARSED_ENTITY;
                    } else {
                        entityType = EntityType.ALIAS_ENTITY;
                    }
                    Entity entityWithSlotValue = new Entity(k, k + token.length(), token,
                                                            slotValue, slot,
                                                            slotValue, entityType);
                    entities.add(entityWithSlotValue);
                }
            }
            k = k + token.length();
        }

        return initLattice(input, isToRender, entities);
    }

    /**
     * Depth-first post-order, where a node is appended only after everything reachable from it, so
     * the reversed list is a topological order. Nodes are marked visited before recursing, so each
     * is listed once, and nodes unreachable from the start node never appear.
     */
    private void sortHelper(Node iCurNode, List<Node> sortedList, Set<Node> visitedSet) {
        if (visitedSet.contains(iCurNode)) {
            return;
        }

        visitedSet.add(iCurNode);

        if (iCurNode == null) {
            return;
        }
        for (Edge iEdge : iCurNode.getLeavingEdges()) {
            sortHelper(iEdge.getToNode(), sortedList, visitedSet);
        }

        sortedList.add(iCurNode);
    }

    public int addEntity(Entity entity) {
        return addEntity(entity, true);
    }

    /**
     * Adds only when the span can be joined on both sides, meaning some node ends at its begin and
     * some node begins at its end; otherwise it returns -1 and changes nothing. No bare entity is
     * added.
     */
    public int addEntityAfterInit(Entity entity) {
        if (endIndexNodes.containsKey(entity.getBeginIndex())
                && beginIndexNodes.containsKey(entity.getEndIndex())) {
            return addEntity(entity, false);
        } else {
            return -1;
        }
    }

    /**
     * Follows best predecessors back from the end node, marking each node as on the path and
     * pointing its best successor forward, which replaces the provisional successors set during
     * scoring. If the end node was never reached, only it is marked.
     */
    void backtraceViterbiPath() {
        Node iNode = terminalNode;
        // register the last node as the shortest path
        iNode.setShortestPath(true);

        Node preNode;
        while (iNode.getBestPredecessor() != null) {
            preNode = iNode.getBestPredecessor();
            preNode.setShortestPath(true);
            preNode.setBestSuccessor(iNode);
            iNode = preNode;
        }
    }

    /**
     * Clears the scores, best-path marks and best links that an earlier Viterbi pass left.
     */
    private void resetViterbiState() {
        for (Node iNode : nodeIndexToNodes.values()) {
            if (iNode == null) {
                continue;
            }
            iNode.setViterbiScore(0.0F);
            iNode.setShortestPath(false);
            iNode.setBestPredecessor(null);
            iNode.setBestSuccessor(null);
        }
    }

    /**
     * In topological order every entering edge of a node is scored before its leaving edges, so
     * its Viterbi score is final when used. Each target keeps the predecessor with the highest
     * summed log probability, and an unset target always takes the first edge seen.
     */
    void computeViterbiScore(LanguageModel lm) {
        if (this.initialNode == null) {
            return;
        }
        resetViterbiState();
        // initialize the viterbi score for the initial node
        this.initialNode.setViterbiScore(0.0F);

        List<Node> sortedNodes = sortNodes();

        for (Node iCurNode : sortedNodes) {
            for (Edge iEdge : iCurNode.getLeavingEdges()) {
                String predictedWord = getToken(iEdge.getFromNode());
                String nextWord = getToken(iEdge.getToNode());
                // The model returns a JSON object whose "score" member is the log probability, and
                // the whole object is kept as edge info for rendering.
                JsonObject info = lm.bigramLogProb(nextWord, predictedWord);
                iEdge.setInfo(info);
                float logProb = info.get("score").getAsFloat();
                iEdge.setScore(logProb);

                // E.g. a source score of -2.0 plus an edge of -1.5 gives -3.5, which replaces a
                // target's -4.0 but not its -3.0.
                float totalProb = iEdge.getFromNode().getViterbiScore() + logProb;
                if (iEdge.getToNode().getBestPredecessor() == null || totalProb > iEdge.getToNode().getViterbiScore()) {
                    iEdge.getToNode().setBestPredecessor(iCurNode);
                    iCurNode.setBestSuccessor(iEdge.getToNode());

                    iEdge.getToNode().setViterbiScore(totalProb);
                }

                // aggressively fill the worst Successor
                // key point: you cannot backtrac any other node from here
                if (iCurNode.getBestSuccessor() == null) {
                    iCurNode.setBestSuccessor(iEdge.getToNode());
                }
            }
        }
    }

    /**
     * Same pass as computeViterbiScore, but the context is the source node plus its best
     * predecessors, so it follows the best path already fixed into each source node.
     */
    void computeViterbiScore2(LanguageModel lm) {
        if (this.initialNode == null) {
            return;
        }
        resetViterbiState();

        // initialize the viterbi score for the initial node
        this.initialNode.setViterbiScore(0.0F);

        List<Node> sortedNodes = sortNodes();
        for (Node iCurNode : sortedNodes) {
            for (Edge iEdge : iCurNode.getLeavingEdges()) {
                List<String> predictedWordTerms = getBestPredecessorWordsOfNode(iEdge.getFromNode(), lm.getOrder());
                String nextWord = getToken(iEdge.getToNode());
                // The history plus the target word holds at most the model order of words, e.g.
                // order 3 gives two history words and the next word.
                predictedWordTerms.add(nextWord);
                JsonObject info = lm.getNgramProb(predictedWordTerms);
                iEdge.setInfo(info);
                float logProb = info.get("score").getAsFloat();
                iEdge.setScore(logProb);

                float totalProb = iEdge.getFromNode().getViterbiScore() + logProb;
                if (iEdge.getToNode().getBestPredecessor() == null || totalProb > iEdge.getToNode().getViterbiScore()) {
                    iEdge.getToNode().setBestPredecessor(iCurNode);
                    iCurNode.setBestSuccessor(iEdge.getToNode());

                    iEdge.getToNode().setViterbiScore(totalProb);
                }

                // aggressively fill the worst Successor
                // key point: you cannot backtrac any other node from here
                if (iCurNode.getBestSuccessor() == null) {
                    iCurNode.setBestSuccessor(iEdge.getToNode());
                }
            }
        }
    }

    /**
     * Scores only the candidate sets, position by position, following an edge only when both ends
     * are CRF nodes. Each candidate takes the model's cost for its slot label at position k. Edges
     * at k > 0 take the transition cost from the predecessor's slot, while edges from the start
     * node keep 0. A target keeps the predecessor with the largest sum of edge score, predecessor
     * score and node cost.
     */
    void computeViterbiScore3(CrfModel crfModel, CrfSample crfSample, List<Set<Node>> crfNodeSets) {
        if (this.initialNode == null) {
            return;
        }
        // initialize the viterbi score for the initial node
        this.initialNode.setViterbiScore(0.0F);
        for (Edge iEdge : this.initialNode.getLeavingEdges()) {
            iEdge.setScore(0.0);
        }
        for (Edge iEdge : terminalNode.getEnteringEdges()) {
            iEdge.setScore(0.0);
        }

        // This also zeroes every other edge, so any edge not rescored below counts as 0.
        clearShortestPath();
        // Positions run in order, so candidates at k-1 have their final score before position k
        // reads it.
        for (int k = 0; k < crfNodeSets.size(); ++k) {
            for (Node candNode : crfNodeSets.get(k)) {
                String crfLabel = candNode.getEntity().getSlot();

                double nodeCost = crfModel.calcCost(crfSample, k, crfLabel);


                candNode.setScore(nodeCost);

                for (Edge iEdge : candNode.getEnteringEdges()) {
                    if (!iEdge.getFromNode().isCrfNode() || !iEdge.getToNode().isCrfNode()) {
                        continue;
                    }

                    if (k > 0) {
                        iEdge.setScore(crfModel.calcCost(crfSample,
                                iEdge.getFromNode().getEntity().getSlot(),
                                k, crfLabel));
                    }
                    double preTotalProb = iEdge.getFromNode().getViterbiScore();
                    float totalProb = (float) (iEdge.getScore() + preTotalProb + nodeCost);

                    if (iEdge.getToNode().getBestPredecessor() == null || totalProb > iEdge.getToNode().getViterbiScore()) {
                        iEdge.getToNode().setBestPredecessor(iEdge.getFromNode());
                        iEdge.getFromNode().setBestSuccessor(iEdge.getToNode());

                        iEdge.getToNode().setViterbiScore(totalProb);
                    }

                    if (iEdge.getFromNode().getBestSuccessor() == null) {
                        iEdge.getFromNode().setBestSuccessor(iEdge.getToNode());
                    }
                }

                // Edges into the end node add no node cost, so the end node's score is the best
                // full-path total.
                if (k == crfNodeSets.size() - 1) {
                    for (Edge iEdge : candNode.getLeavingEdges()) {
                        if (!iEdge.getFromNode().isCrfNode() || !iEdge.getToNode().isCrfNode()) {
                            continue;
                        }
                        double preTotalProb = iEdge.getFromNode().getViterbiScore();
                        float totalProb = (float) (iEdge.getScore() + preTotalProb + 0.0);

                        if (iEdge.getToNode().getBestPredecessor() == null || totalProb > iEdge.getToNode().getViterbiScore()) {
                            iEdge.getToNode().setBestPredecessor(iEdge.getFromNode());
                            iEdge.getFromNode().setBestSuccessor(iEdge.getToNode());

                            iEdge.getToNode().setViterbiScore(totalProb);
                        }

                        if (iEdge.getFromNode().getBestSuccessor() == null) {
                            iEdge.getFromNode().setBestSuccessor(iEdge.getToNode());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the history oldest first: the node's own word, then up to maxHistorySize-2 best
     * predecessors put in front. With maxHistorySize 3 and path <s> A B, asking for B gives
     * [word(A), word(B)]; sizes below 3 give only the node's own word.
     */
    List<String> getBestPredecessorWordsOfNode(Node node, int maxHistorySize) {
        List<String> predWordList = new ArrayList<>();
        predWordList.add(getToken(node));

        Node curNode = node;
        int cnt = 2;
        while (curNode.getBestPredecessor() != null && cnt < maxHistorySize) {
            curNode = curNode.getBestPredecessor();
            predWordList.add(0, getToken(curNode));
            ++cnt;
        }

        return predWordList;
    }

    /**
     * Needs a best path already set, because it walks best successors from the start node; without
     * one the list is empty. For each node on that path it gathers every node starting at the same
     * offset with the same token and flags them as CRF nodes, along with the start and end nodes.
     * The result holds one candidate set per path position.
     */
    public List<Set<Node>> getCrfGraphNodes() {
        List<Set<Node>> crfGraphNodes = new ArrayList<>();

        Node curTnode = initialNode.getBestSuccessor();
        initialNode.setCrfNode(true);
        terminalNode.setCrfNode(true);
        while (curTnode != null && curTnode.getNodeIndex() != terminalNode.getNodeIndex()) {
            int beginIdx = curTnode.getEntity().getBeginIndex();
            String token = curTnode.getEntity().getToken();
            Set<Node> nodeSets = beginIndexNodes.get(beginIdx);
            Set<Node> candNodeSet = new HashSet<>();
            for (Node nodeSet : nodeSets) {
                if (nodeSet.getEntity().getToken().equals(token)) {
                    candNodeSet.add(nodeSet);
                    nodeSet.setCrfNode(true);
                }
            }
            crfGraphNodes.add(candNodeSet);
            curTnode = curTnode.getBestSuccessor();
        }

        return crfGraphNodes;
    }

    public Map<Integer, Set<Node>> getBeginIndexNodes() {
        return beginIndexNodes;
    }

    public Map<Integer, Set<Node>> getEndIndexNodes() {
        return endIndexNodes;
    }

    public Node getInitialNode() {
        return initialNode;
    }

    /**
     * Index 0 is the start node and Integer.MAX_VALUE the end node.
     */
    public Node getNode(int k) {
        return nodeIndexToNodes.get(k);
    }

    public Map<Integer, Node> getNodeIndexToNodes() {
        return nodeIndexToNodes;
    }

    public Node getTerminalNode() {
        return terminalNode;
    }

    /**
     * Sentinels stay "<s>" and "</s>", and "eps" slot nodes become their token plus "/eps". Any
     * other slot collapses to a class word whatever the text, e.g. slot "song" gives "<any>/song".
     */
    public String getToken(Node node) {
        Entity entity = node.getEntity();
        String resToken;
        if (entity.getToken().equals("<s>") || entity.getToken().equals("</s>")) {
            resToken = entity.getToken();
        } else {
            if (entity.getSlot().equals("eps")) {
                resToken = entity.getToken() + "/" + entity.getSlot();
            } else {
                resToken = "<any>/" + entity.getSlot();
            }
        }
        return resToken;
    }

    public boolean isToRender() {
        return isToRender;
    }

    /**
     * Later addEntity calls link through the new maps, while edges already built stay as they are.
     */
    public void setBeginIndexNodes(Map<Integer, Set<Node>> beginIndexSlots) {
        this.beginIndexNodes = beginIndexSlots;
    }

    public void setEndIndexNodes(Map<Integer, Set<Node>> endIndexSlots) {
        this.endIndexNodes = endIndexSlots;
    }

    public void shortestPath(LanguageModel lm) {
        // compute the Viterbi scores over the lattice
        computeViterbiScore(lm);
        // mark the best path by walking back from the terminal node
        backtraceViterbiPath();
    }

    public void shortestPath2(LanguageModel lm) {
        // compute the Viterbi scores over the lattice
        computeViterbiScore2(lm);
        // mark the best path by walking back from the terminal node
        backtraceViterbiPath();
    }

    public void shortestPath3(CrfModel crfModel, CrfSample crfSample, List<Set<Node>> crfNodeSets) {
        // compute the Viterbi scores over the lattice
        computeViterbiScore3(crfModel, crfSample, crfNodeSets);
        // mark the best path by walking back from the terminal node
        backtraceViterbiPath();
    }

    public List<Node> sortNodes() {
        // the sorted result of the graph will be stored in the list
        List<Node> result = new ArrayList<>(nodeIndexToNodes.size());
        // keep track of which vertices we have visited so far
        Set<Node> visitedSet = new HashSet<>();
        // call the recursive helper function for the initial node
        sortHelper(initialNode, result, visitedSet);
        // reverse the list
        Collections.reverse(result);
        return result;
    }

    /**
     * Uses a fresh Rule, so the change flag it records is dropped.
     */
    public int addEntity(Entity entity, boolean addBareEntity) {
        return addEntity(entity, addBareEntity, new Rule());
    }

    /**
     * An entity equal to one already at its begin offset is not added again. Instead its
     * entity2Type and slot value are copied onto the existing node, updateLattice is set only if
     * either changed, and the existing index is returned. Otherwise updateLattice is set and a
     * node is added. When addBareEntity is true and the slot is not "eps", a second node built
     * from the span and token alone is also added. Returns the last index created, which is the
     * bare node's when one is added.
     */
    public int addEntity(Entity entity, boolean addBareEntity, Rule rule) {
        if (beginIndexNodes.get(entity.getBeginIndex()) != null) {
            for (Node iFromNode : beginIndexNodes.get(entity.getBeginIndex())) {
                if (iFromNode.getEntity().equals(entity)) {
                    if (iFromNode.getEntity().getEntity2Type() != entity.getEntity2Type()) {
                        iFromNode.getEntity().setEntity2Type(entity.getEntity2Type());
                        rule.updateLattice = true;
                    }
                    if (!iFromNode.getEntity().getSlotValue().equals(entity.getSlotValue())) {
                        iFromNode.getEntity().setSlotValue(entity.getSlotValue());
                        rule.updateLattice = true;
                    }
                    return iFromNode.getNodeIndex();
                }
            }
        }

        List<Entity> entities = new ArrayList<>();
        entities.add(entity);
        rule.updateLattice = true;

        if (addBareEntity && !entity.getSlot().equals("eps")) {
            Entity bareEntity = new Entity(entity.getBeginIndex(), entity.getEndIndex(), entity.getToken());
            entities.add(bareEntity);
        }

        for (Entity iEntity : entities) {
            // add a new node to lattice
            Node toNode = new Node(iEntity, nextNodeIndex);
            ++nextNodeIndex;
            nodeIndexToNodes.put(nextNodeIndex - 1, toNode);

            // Because each new node links both to existing predecessors and to existing
            // successors, the final edges do not depend on the order entities are added.
            if (endIndexNodes.containsKey(iEntity.getBeginIndex())) {
                for (Node from : endIndexNodes.get(iEntity.getBeginIndex())) {
                    addEdge(from, toNode);
                }
            }

            // add the new node to the endIndexNodes
            if (!endIndexNodes.containsKey(iEntity.getEndIndex())) {
                endIndexNodes.put(iEntity.getEndIndex(), new HashSet<Node>());
            }
            endIndexNodes.get(iEntity.getEndIndex()).add(toNode);

            if (beginIndexNodes.containsKey(iEntity.getEndIndex())) {
                for (Node to : beginIndexNodes.get(iEntity.getEndIndex())) {
                    addEdge(toNode, to);
                }
            }

            // add the new node to the beginIndexNodes
            if (!beginIndexNodes.containsKey(iEntity.getBeginIndex())) {
                beginIndexNodes.put(iEntity.getBeginIndex(), new HashSet<Node>());
            }
            beginIndexNodes.get(iEntity.getBeginIndex()).add(toNode);
        }

        return nextNodeIndex - 1;
    }

    /**
     * Derives candidates from the current best path, so shortestPath or shortestPath2 must run
     * first. crfGraphTokens needs one tab-separated feature line per path position; otherwise
     * decoding is skipped and the earlier path marks remain.
     */
    public void shortestPath3(CrfModel crfModel, List<String> crfGraphTokens) {
        List<Set<Node>> crfNodeSets = getCrfGraphNodes();
        CrfSample crfSample = addCrfFeatures(crfGraphTokens, crfNodeSets);
        if (crfSample != null) {
            // compute the Viterbi scores over the lattice
            computeViterbiScore3(crfModel, crfSample, crfNodeSets);
            // mark the best path by walking back from the terminal node
            backtraceViterbiPath();
        }
    }

    /**
     * Passes an empty exclusion set, so every slot from the resource loader is kept.
     */
    public static Lattice initLattice(String input, boolean isToRender, ResourceLoader resourceLoader,
                                      List<String> tokens) {
        return initLattice(input, isToRender, resourceLoader, new HashSet<>(),
                tokens);
    }

    /**
     * The lattice length is input.length(), so only spans ending there reach the end node;
     * entities are added without bare copies.
     */
    public static Lattice initLattice(String input, boolean isToRender, List<Entity> entities) {

        Lattice lattice = new Lattice(input.length(), isToRender);

        for (Entity entity : entities) {
            lattice.addEntity(entity, false);
        }

        return lattice;
    }
}
