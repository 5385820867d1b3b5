/*
 * Represents one vertex of the lattice: an entity, the entering and leaving edges that link it to
 * neighbours, the scores and best-path links set during decoding, and optional CRF feature data.
 * Identity rests only on nodeIndex, so equals, hashCode and hash-based sets treat two nodes with
 * the same index as one. The terminal is recognised by the reserved index Integer.MAX_VALUE.
 */
package com.xiaomi.ai.nlp.lattice.lattice;

import com.xiaomi.ai.nlp.lattice.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class Node implements Comparable<Node>{
    public static final String EOS = "</s>";
    public static final String SOS = "<s>";
    public static final String UNK = "<unk>";
    /**
     * Reserved index that isTerminalNode checks; a node is terminal exactly when it carries this
     * index.
     */
    public static final int TERMINAL_NODEINDEX = Integer.MAX_VALUE;

    private int nodeIndex;
    private Entity entity;
    private double score;
    private float viterbiScore;
    /**
     * Best-path links; both start null until set, bestSuccessor through the field default.
     */
    private Node bestPredecessor;
    private Node bestSuccessor;
    private List<Edge> enteringEdges;
    private List<Edge> leavingEdges;
    private boolean isShortestPath;

    private boolean isCrfNode;
    private String crfNodeFeature;

    /**
     * Edge lists start empty and are filled through addEnteringEdge and addLeavingEdge, which are
     * protected, so only same-package code or subclasses wire the graph; score is left at 0.
     */
    public Node(Entity entity,
                 int nodeIndex){
        this.entity = entity;
        this.nodeIndex = nodeIndex;
        this.enteringEdges = new ArrayList<>();
        this.leavingEdges = new ArrayList<>();
        this.bestPredecessor = null;
        this.viterbiScore = 0.0f;
        this.isShortestPath = false;
        this.isCrfNode = false;
        this.crfNodeFeature = new String();
    }

    /**
     * Compares only nodeIndex and ignores entity and scores; hashCode returns the same index, so
     * the two stay consistent.
     */
    public boolean equals(Object object){
        if (this == object){
            return true;
        }
        if (object == null || getClass() != object.getClass()){
            return false;
        }

        Node node = (Node) object;

        if (nodeIndex != node.nodeIndex){
            return false;
        }

        return true;
    }

    /**
     * Builds a new list in edge order on each call, so a node linked by two edges appears twice,
     * and changing the list does not affect the graph.
     */
    public List<Node> getPredecessors(){
        ArrayList<Node> predecessors = new ArrayList<>();
        for (Edge edge : enteringEdges){
            predecessors.add(edge.getFromNode());
        }
        return predecessors;
    }

    public List<Node> getSuccessors(){
        ArrayList<Node> successors = new ArrayList<>();
        for (Edge edge : leavingEdges){
            successors.add(edge.getToNode());
        }
        return successors;
    }

    /**
     * sort order:
     * 1. nodes have higher viterbi score go front
     * 2. when viterbi score is same, non-eps nodes go front
     */
    @Override
    public int compareTo(Node o) {
        int result;

        // Arguments are swapped so that higher Viterbi scores sort first, for example 2.0 before
        // 1.5.
        result = Float.compare(o.viterbiScore, this.viterbiScore);
        if (result != 0) {
            return result;
        }

        // On equal scores, identical slots tie; otherwise a node whose slot is "eps" sorts after
        // the other and any other node sorts before it. Both slots must be non-null.
        if (this.entity.getSlot().equals(o.entity.getSlot())) {
            return 0;
        }

        if (this.entity.getSlot().equals("eps")) {
            return 1;
        }

        return -1;
    }

    protected void addEnteringEdge(Edge edge){
        enteringEdges.add(edge);
    }

    protected void addLeavingEdge(Edge edge){
        leavingEdges.add(edge);
    }

    public Node getBestPredecessor() {
        return bestPredecessor;
    }

    public Node getBestSuccessor(){
        return bestSuccessor;
    }

    public String getCrfNodeFeature() {
        return crfNodeFeature;
    }

    /**
     * Returns the live list, so callers that add or remove through it change the graph directly.
     */
    public List<Edge> getEnteringEdges() {
        return enteringEdges;
    }

    public Entity getEntity() {
        return entity;
    }

    public List<Edge> getLeavingEdges() {
        return leavingEdges;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public double getScore(){
        return score;
    }

    public float getViterbiScore() {
        return viterbiScore;
    }

    @Override
    public int hashCode(){
        return nodeIndex;
    }

    public boolean isCrfNode() {
        return isCrfNode;
    }

    public boolean isShortestPath() {
        return isShortestPath;
    }

    public boolean isTerminalNode(){
        return nodeIndex == TERMINAL_NODEINDEX;
    }

    /**
     * Removes the first edge equal to the argument; only this node's list changes, so the edge's
     * other node keeps its own reference.
     */
    public void removeEnteringEdge(Edge edge){
        enteringEdges.remove(edge);
    }

    public void removeLeavingEdge(Edge edge){
        leavingEdges.remove(edge);
    }

    /**
     * Setters return this so calls can be chained.
     */
    public Node setBestPredecessor(Node node){
        bestPredecessor = node;
        return this;
    }

    public Node setBestSuccessor(Node node){
        bestSuccessor = node;
        return this;
    }

    public void setCrfNode(boolean crfNode) {
        isCrfNode = crfNode;
    }

    public void setCrfNodeFeature(String crfNodeFeature) {
        this.crfNodeFeature = crfNodeFeature;
    }

    public void setScore(double score){
        this.score = score;
    }

    public void setShortestPath(boolean shortestPath) {
        isShortestPath = shortestPath;
    }

    public void setViterbiScore(float viterbiScore) {
        this.viterbiScore = viterbiScore;
    }
}
