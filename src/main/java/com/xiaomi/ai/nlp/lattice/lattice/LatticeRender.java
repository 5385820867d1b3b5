/*
 * Turns a scored lattice into JSON for drawing. render walks the graph breadth-first from the
 * initial node, giving each node an x column (0.5 per hop) and a y row, and emits parallel arrays
 * of node and edge objects whose "sp" flags mark the best path. Best-path membership is seeded by
 * following best successors from the initial node, and it grows as visited shortest-path nodes add
 * their best successor. renderNode and renderEdge build the single JSON objects. renderSlots
 * separately reads the best path to list the nodes whose slot appears in a given slots JSON, plus
 * an optional action entry.
 */
package com.xiaomi.ai.nlp.lattice.lattice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.ai.nlp.lattice.entity.Entity;

import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class LatticeRender {
    /**
     * Pairs a lattice node with its drawing position; x grows by 0.5 per hop from the initial
     * node, and y grows by 0.5 per sibling or per collision in a column.
     */
    private static class NodeInfo {
        private Node node;
        private double x;
        private double y;

        NodeInfo(Node node, double x, double y) {
            this.node = node;
            this.x = x;
            this.y = y;
        }

        Node getNode() {
            return node;
        }
        double getX() { return x;}
        double getY() { return y; }
    }

    /**
     * Returns an object with "nodes" and "edges" arrays. Coordinates are computed during the walk,
     * so a node rendered early can later be moved right in the JSON when another path reaches it.
     */
    public static JsonObject render(Lattice lattice) {
        JsonArray nodes = new JsonArray();
        JsonArray edges = new JsonArray();

        Queue<NodeInfo> nodeQueue = new LinkedList<>();
        Set<Node> nodeSet = new HashSet<>();

        // Best-path nodes are the initial node plus each best successor reached while the chain
        // stays marked as shortest path; the successor of the last marked node is added too.
        Set<Node> spNodeSet = new HashSet<>();
        spNodeSet.add(lattice.getInitialNode());
        for (Node spNode = lattice.getInitialNode(); spNode != null && spNode.isShortestPath(); spNode = spNode.getBestSuccessor())
            spNodeSet.add(spNode.getBestSuccessor());
        Node finalNode = lattice.getTerminalNode();

        // The root sits in column 0 at row 0.5, the same row the terminal node gets after the
        // loop.
        NodeInfo rootInfo = new NodeInfo(lattice.getInitialNode(), 0, 0.5);
        nodeQueue.add(rootInfo);

        // Rightmost column used by a non-terminal target, so the terminal can be drawn one step
        // past it.
        double nodeMaxWidth = 0;

        while (!nodeQueue.isEmpty()) {
            NodeInfo info = nodeQueue.poll();

            // A node can be queued once per entering edge; only the first poll renders it and
            // expands its edges, so later queued positions are dropped.
            if (nodeSet.contains(info.getNode())) {
                continue;
            }

            nodeSet.add(info.getNode());

            boolean spState = spNodeSet.contains(info.getNode());

            // The terminal is skipped here and rendered once after the loop at the far right.
            if (info.getNode() != finalNode)
                nodes.add(renderNode(info, spState));
            // Lets best-path marking follow the best successor of any marked node reached here,
            // not just the chain seeded above.
            if (info.getNode().isShortestPath())
                spNodeSet.add(info.getNode().getBestSuccessor());

            List<Edge> edgeList = info.getNode().getLeavingEdges();
            double y = info.getY();
            for (Edge edge : edgeList) {
                // An edge is on the best path only when both of its ends are; the
                // non-short-circuit & gives the same result as && here.
                boolean spState2 = spNodeSet.contains(edge.getToNode()) & spNodeSet.contains(edge.getFromNode());

                double x = info.getX() + 0.5;
                if (edge.getToNode() != finalNode && x > nodeMaxWidth) {
                    nodeMaxWidth = x;
                }

                edges.add(renderEdge(edge, spState2));

                // Sibling targets get rows y, y+0.5, y+1.0 and so on in leaving-edge order,
                // starting from the parent's row.
                NodeInfo toNodeInfo = new NodeInfo(edge.getToNode(), x, y);

                // Collision check over nodes already rendered in the target's column: tmpY ends as
                // the largest row used there, and flag is set only if a node sits exactly on the
                // proposed row. Example: proposed (1.0, 0.5) with rendered nodes at (1.0, 0.5) and
                // (1.0, 1.0) moves the target to (1.0, 1.5).
                boolean flag = false;
                double tmpY = -1;
                for (int i = 0; i < nodes.size(); i++) {
                    JsonObject nodeObject = (JsonObject) nodes.get(i);
                    if (nodeObject.get("x").getAsDouble() == toNodeInfo.getX()) {
                        tmpY = Math.max(nodeObject.get("y").getAsDouble(), tmpY);
                        if (nodeObject.get("y").getAsDouble() == toNodeInfo.getY())
                            flag = true;
                    }
                }

                if (flag) {
                    toNodeInfo = new NodeInfo(edge.getToNode(), x, tmpY + 0.5);
                }

                // A target already rendered is shifted instead of rendered again: if its column is
                // at or left of the proposed one, it moves to the proposed x + 0.5 and takes the
                // larger of the two rows. Example: a node drawn at (0.5, 0.5) and reached again
                // with proposed (1.0, 1.0) becomes (1.5, 1.0).
                if (nodeSet.contains(toNodeInfo.getNode())) {
                    for (int i = 0; i < nodes.size(); i++) {
                        JsonObject maybePreNode = (JsonObject) nodes.get(i);
                        if (maybePreNode.get("id").getAsString().equals(String.valueOf(toNodeInfo.getNode().getNodeIndex()))) {
                            double preX = maybePreNode.get("x").getAsDouble();
                            if (preX <= toNodeInfo.getX()) {
                                double nx = toNodeInfo.getX() + 0.5;
                                maybePreNode.addProperty("x", nx);
                                double preY = maybePreNode.get("y").getAsDouble();
                                maybePreNode.addProperty("y", Math.max(toNodeInfo.getY(), preY));
                                nodes.set(i, maybePreNode);
                            }
                        }
                    }
                }

                // Queued even if already visited; the visited check at poll time discards it.
                nodeQueue.add(toNodeInfo);
                y = y + 0.5;
            }

        }

        Node terminalNode = lattice.getTerminalNode();
        // The terminal always gets sp=true and sits one column past the widest non-terminal
        // target.
        NodeInfo terminalNodeInfo = new NodeInfo(terminalNode, nodeMaxWidth + 0.5, 0.5);
        nodes.add(renderNode(terminalNodeInfo, true));

        JsonObject root = new JsonObject();
        root.add("nodes", nodes);
        root.add("edges", edges);

        return root;
    }

    private static JsonObject renderEdge(Edge edge, boolean spState) {
        JsonObject edgeRenderObject = new JsonObject();

        // The id is "from|to" node indices, so parallel edges between the same pair share an id;
        // source and target are the indices as text, which matches the node ids.
        String id = edge.fromNode.getNodeIndex() + "|" + edge.toNode.getNodeIndex();
        edgeRenderObject.addProperty("id", id);

        String from = edge.getFromNode().getNodeIndex() + "";
        String to = edge.getToNode().getNodeIndex() + "";
        edgeRenderObject.addProperty("source", from);
        edgeRenderObject.addProperty("target", to);

        double cost = edge.getScore();
        edgeRenderObject.addProperty("cost", cost);
        edgeRenderObject.add("label", edge.getRenderInfo());
        edgeRenderObject.addProperty("sp", spState);
        return edgeRenderObject;
    }

    /**
     * render info for a lattice node
     * @param node :    lattice node with its render position
     * @param spState : whether the node is on the shortest path
     * @return json info
     */
    private static JsonObject renderNode(NodeInfo node, boolean spState) {
        JsonObject nodeRenderObject = new JsonObject();
        nodeRenderObject.addProperty("id", node.getNode().getNodeIndex() + "");

        Entity nodeEntity = node.getNode().getEntity();
        // The label is the norm token, then "/slot" when a slot is set, then the Viterbi score to
        // three decimals; for example, norm token "a", slot "b" and score 1.23456 give "a/b:
        // 1.235".
        String entityString = nodeEntity.getNormToken();
        if (nodeEntity.getSlot() != null)
            entityString = (entityString + "/" + nodeEntity.getSlot());
        entityString = entityString + ": " + String.format("%.3f", node.getNode().getViterbiScore());

        nodeRenderObject.addProperty("ntype", node.getNode().getEntity().getEntity2Type().name());
        nodeRenderObject.addProperty("label", entityString);
        nodeRenderObject.addProperty("token", nodeEntity.getToken());
        nodeRenderObject.addProperty("slot_value", nodeEntity.getSlotValue());
        nodeRenderObject.addProperty("x", node.getX());
        nodeRenderObject.addProperty("y", node.getY());
        nodeRenderObject.addProperty("cost", node.getNode().getScore());
        nodeRenderObject.addProperty("sp", spState);
        // bpred and bsuc are numeric indices and appear only when set, so consumers must treat
        // them as optional.
        if (node.getNode().getBestPredecessor() != null)
            nodeRenderObject.addProperty("bpred", node.getNode().getBestPredecessor().getNodeIndex());
        if (node.getNode().getBestSuccessor() != null)
            nodeRenderObject.addProperty("bsuc", node.getNode().getBestSuccessor().getNodeIndex());

        return nodeRenderObject;
    }

    /**
     * Parses slotsStr as a JSON object whose keys name the wanted slots. It then walks the best
     * path from the node after the initial one up to, but not including, the terminal, and stops
     * early at a null or unmarked successor.
     */
    public static JsonArray renderSlots(Lattice lattice, String slotsStr) {
        JsonArray arrResults = new JsonArray();

        Set<String> slotKeySet = new HashSet<>();
        JsonObject slotsJson = JsonParser.parseReader(new StringReader(slotsStr)).getAsJsonObject();
        for (Map.Entry entry : slotsJson.entrySet()) {
            slotKeySet.add((String) entry.getKey());
        }


        Node currentNode = lattice.getInitialNode().getBestSuccessor();
        while (currentNode != null && currentNode.isShortestPath() && currentNode != lattice.getTerminalNode()) {
            Entity nodeEntity = currentNode.getEntity();
            // Nodes with the "eps" slot, or with a slot absent from the keys, are passed over, but
            // the walk continues past them.
            if (nodeEntity.getSlot().equals("eps") || !slotKeySet.contains(nodeEntity.getSlot())) {
                currentNode = currentNode.getBestSuccessor();
                continue;
            }
            JsonObject node = new JsonObject();
            node.addProperty("begin", nodeEntity.getBeginIndex());
            node.addProperty("end", nodeEntity.getEndIndex());
            node.addProperty("token", nodeEntity.getToken());
            node.addProperty("norm_token", nodeEntity.getNormToken());
            node.addProperty("slot", nodeEntity.getSlot());
            node.addProperty("slot_value", nodeEntity.getSlotValue());

            arrResults.add(node);

            currentNode = currentNode.getBestSuccessor();
        }

        // The action entry, with begin and end set to -1, is appended last and only when at least
        // one slot matched; its "action" value is read as a string.
        if (arrResults.size() != 0 && slotsJson.has("action")) {
            JsonObject actionObject = new JsonObject();
            actionObject.addProperty("begin", -1);
            actionObject.addProperty("end", -1);

            actionObject.addProperty("action", slotsJson.get("action").getAsString());

            arrResults.add(actionObject);
        }

        return arrResults;
    }
}
