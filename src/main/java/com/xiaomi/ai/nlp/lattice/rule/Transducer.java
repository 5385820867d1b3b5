/*
 * Matches rule source patterns against paths through a lattice and applies the rules that match.
 * build and insert fill a RuleTrie from configuration or from a rule list. search walks the
 * lattice level by level from the initial node while advancing partial trie matches. Each match is
 * a RouteInfo path of (lattice node index, trie index) routes, where trie index -1 marks a skipped
 * node; search then filters the rules it collected. apply repeats search and sorted rule
 * application until no rule changes the lattice, nothing matches, or the level limit is reached.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.xiaomi.ai.nlp.lattice.entity.Entity;
import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lattice.lattice.Node;
import com.xiaomi.ai.nlp.lattice.resource.ResourceLoader;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class Transducer {

    /**
     * Number of search-and-apply levels used by the apply overloads that take no level limit.
     */
    private final int MAX_REC_NUMBER = 3;


    private RuleTrie ruleTrie;

    public Transducer() {
        ruleTrie = new RuleTrie();
    }

    /**
     * Decides whether routeInfo may be extended with successor. A route not yet on a trie node,
     * one with an empty path, or one whose last route has node index -1 (the starting route)
     * passes. Otherwise the node the route last visited must be successor's best predecessor in
     * best-path mode, or any of its predecessors otherwise, so a route only grows along lattice
     * edges.
     */
    private boolean checkRouteinfo(Lattice lattice, RouteInfo routeInfo, Node successor, boolean onlyBestPath) {

        if (routeInfo.getTrieNodeIndex() == -1) {
            return true;
        }
        if (routeInfo.getPath().size() == 0) {
            return true;
        }
        int predNodeIndex = routeInfo.getPath().get(routeInfo.getPath().size() - 1).getNodeIndex();
        if (predNodeIndex == -1) {
            return true;
        }
        if (onlyBestPath) {
            if (successor.getBestPredecessor() == lattice.getNode(predNodeIndex)) {
                return true;
            } else {
                return false;
            }
        } else {
            return successor.getPredecessors().contains(lattice.getNode(predNodeIndex));
        }
    }

    /**
     * Yields two lookup keys for a node, in this order: the entity's normalized token (the raw
     * token when that is empty), then the "<any>" wildcard, both with the entity's slot and slot
     * value. search relies on the concrete key coming first.
     */
    private List<RuleElem> getSearchUnit(Entity entity) {
        List<RuleElem> searchUnits = new ArrayList<>();
        String token;
        if (StringUtils.isNotEmpty(entity.getNormToken())) {
            token = entity.getNormToken();
        } else {
            token = entity.getToken();
        }
        searchUnits.add(new RuleElem(token, entity.getSlot(), entity.getSlotValue()));
        searchUnits.add(new RuleElem("<any>", entity.getSlot(), entity.getSlotValue()));
        return searchUnits;
    }

    /**
     * Returns false when the queue already holds a route that ends in a skip, whose path minus
     * that last skip equals newRouteInfo's path, and whose skipped node has the same begin and end
     * as node. Otherwise returns true. Example: queued path [r0, r1, skip at n5] and new path [r0,
     * r1], with n5 and node both spanning 3 to 5, gives false.
     */
    private boolean isRouteInfoLacked(Queue<RouteInfo> routeInfoQueue, RouteInfo newRouteInfo, Lattice lattice,
                                      Node node) {
        for (RouteInfo routeInfo : routeInfoQueue) {

            if (routeInfo.getPath().get(routeInfo.getPath().size() - 1).getRuleElemIndex() != -1) {
                continue;
            }

            int i;
            boolean samePrefix = true;
            for (i = 0; i < routeInfo.getPath().size() && i < newRouteInfo.getPath().size(); i++) {
                Route route = routeInfo.getPath().get(i);
                if (newRouteInfo.getPath().get(i).equals(route)) {
                    continue;
                } else {
                    samePrefix = false;
                    break;
                }
            }

            // When every shared route matches, i stops at the shorter path's length, so i == size
            // - 1 means the new path is exactly one route shorter than the queued one.
            if (samePrefix && i == routeInfo.getPath().size() - 1) {
                Entity entity = lattice.getNodeIndexToNodes().get(
                        routeInfo.getPath().get(i).getNodeIndex()).getEntity();

                if (entity.getBeginIndex() == node.getEntity().getBeginIndex()
                        && entity.getEndIndex() == node.getEntity().getEndIndex()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A route that ends on a skipped node cannot complete a rule, so the rule is removed; the same
     * happens when the path is empty.
     */
    private boolean removeEmptyRule(List<Route> routeList, Iterator<Rule> iterator) {
        if (routeList.isEmpty() || routeList.get(routeList.size() - 1).getRuleElemIndex() == -1) {
            iterator.remove();
            return true;
        }
        return false;
    }

    /**
     * Each matched route pairs with the next source element, and gap counts the skipped routes
     * since the previous match. An element whose maxWind is not -1 rejects the rule when more
     * nodes were skipped right before it. Example: maxWind 1 with two skips gives 1 < 2, so the
     * rule is removed.
     */
    private boolean removeInvalidMaxWinRule(List<Route> routeList, List<RuleElem> ruleElemList,
                                            Iterator<Rule> iterator) {
        int index = 0;
        int gap = 0;
        for (Route route : routeList) {
            if (route.getRuleElemIndex() != -1) {
                int maxWind = ruleElemList.get(index).getMaxWind();
                if (maxWind != -1 && maxWind < gap) {
                    iterator.remove();
                    return true;
                }
                gap = 0;
                index += 1;
            } else {
                gap += 1;
            }
        }
        return false;
    }

    /**
     * STRING accepts any slot value. INTEGER requires the matched entity's slot value to pass
     * StringUtils.isInteger. Any other type throws IllegalArgumentException.
     */
    private boolean removeInvalidRefSlotTypeRule(List<Route> routeList, List<RuleElem> ruleElemList,
                                                 Lattice lattice, Iterator<Rule> iterator) {
        int index = 0;
        for (Route route : routeList) {
            if (route.getRuleElemIndex() != -1) {

                RefSlotType refSlotType = ruleElemList.get(index).getRefRefSlotType();
                switch (refSlotType) {
                case STRING:
                    break;
                case INTEGER:
                    if (!StringUtils.isInteger(lattice.getNode(route.getNodeIndex()).getEntity().getSlotValue())) {
                        iterator.remove();
                        return true;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unexpected ref slot type: " + refSlotType);
                }
                index += 1;
            }
        }
        return false;
    }

    /**
     * Checks run in order and stop at the first that removes the rule. All of them remove through
     * the shared iterator, and a second remove on the same element would throw
     * IllegalStateException.
     */
    private void removeInvalidRules(List<Rule> rules, Lattice lattice) {

        Iterator<Rule> iterator = rules.iterator();
        while (iterator.hasNext()) {
            Rule rule = iterator.next();

            List<RuleElem> ruleElemList = rule.getSource();
            List<Route> routeList = rule.getRouteInfo().getPath();

            if (removeEmptyRule(routeList, iterator)) {
                continue;
            }

            if (removeInvalidMaxWinRule(routeList, ruleElemList, iterator)) {
                continue;
            }

            if (removeSlotValueInValidRule(routeList, ruleElemList, lattice, iterator)) {
                continue;
            }

            removeInvalidRefSlotTypeRule(routeList, ruleElemList, lattice, iterator);

        }
    }

    /**
     * A source element's reference slot value must equal the matched entity's slot value; when
     * either one is null, that element is not checked.
     */
    private boolean removeSlotValueInValidRule(List<Route> routeList, List<RuleElem> ruleElemList,
                                               Lattice lattice, Iterator<Rule> iterator) {
        int index = 0;
        for (Route route : routeList) {
            if (route.getRuleElemIndex() != -1) {
                String refSlotValue = ruleElemList.get(index).getRefSlotValue();
                String entitySlotValue = lattice.getNode(route.getNodeIndex()).getEntity().getSlotValue();
                index++;
                if (refSlotValue == null || entitySlotValue == null) {
                    continue;
                }
                if (!refSlotValue.equals(entitySlotValue)) {
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies with no language model and MAX_REC_NUMBER levels.
     */
    public int apply(Lattice l, BaseIntention intention, RuleApplyPhase phase) {
        return apply(l, intention, phase, null, MAX_REC_NUMBER);
    }

    public void build(String rulePath, String ruleParameterKey) {
        build(rulePath, ruleParameterKey, new ResourceLoader());
    }

    public int apply(Lattice l, BaseIntention intention, RuleApplyPhase phase,
                     LanguageModel languageModel) {
        return apply(l, intention, phase, languageModel, MAX_REC_NUMBER);
    }

    public void build(Config config, String ruleKey) {
        build(config, ruleKey, new ResourceLoader());
    }

    /**
     * Loads the named configuration and inserts every rule that RuleFactory builds from each entry
     * under configKey, using the given resource map. Any failure is rethrown wrapped in
     * RuntimeException.
     */
    @Deprecated
    public void build(String configName, String configKey, Map<String, List<String>> resources) {
        try {
            Config config = ConfigFactory.load(configName);
            List<? extends Config> rules = config.getConfigList(configKey);
            for (Config c : rules) {
                List<Rule> ruleList = RuleFactory.getInstance(c, resources);
                for (Rule rule : ruleList) {
                    ruleTrie.insert(rule);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * construct a rule trie tree database for rule-based model.
     */
    public void build(String configName, String configKey, ResourceLoader resourceLoader) {
        // Loads the configuration by name through ConfigFactory, then reads and inserts its rules
        // as the Config overload does.
        Config config = ConfigFactory.load(configName);
        build(config, configKey, resourceLoader);
    }

    /**
     * construct a rule trie tree database for rule-based model.
     */
    public void build(Config config, String configKey, ResourceLoader resourceLoader) {
        // Each entry in the list under configKey may expand into several rules, and all of them go
        // into the trie. Any exception, including a missing key, surfaces as RuntimeException.
        try {
            List<? extends Config> rules = config.getConfigList(configKey);
            for (Config c : rules) {
                List<Rule> ruleList = RuleFactory.getInstance(c, resourceLoader);
                for (Rule rule : ruleList) {
                    ruleTrie.insert(rule);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void insert(List<Rule> rules) {
        for (Rule rule : rules) {
            ruleTrie.insert(rule);
        }
    }


    /**
     * Collects every rule whose full source is matched along a lattice path, each as a copy
     * carrying its route, then filters them with removeInvalidRules. nodeQueue holds lattice nodes
     * level by level: round is how many belong to the current level, and tmpRound counts those
     * queued for the next. routeInfoQueue holds partial matches made during the previous level.
     */
    public List<Rule> search(Lattice l, boolean onlyBestPath) {
        List<Rule> searchedRules = new ArrayList<>();
        Queue<Node> nodeQueue = new LinkedList<>();
        nodeQueue.add(l.getInitialNode());
        Set<Node> finishedNodes = new HashSet<>();
        Queue<RouteInfo> routeInfoQueue = new LinkedList<>();
        // The starting route has node index -1 and trie index 0, the root.
        routeInfoQueue.add(new RouteInfo().addRoute(new Route(-1, 0)));
        int round = 1;
        while (!nodeQueue.isEmpty()) {
            int tmpRound = 0;
            List<RouteInfo> routeInfoList = new ArrayList<>();
            boolean hasRoot = false;
            // Drains the partial matches so this level extends only those made earlier, while
            // routes created now wait for the next level.
            while (!routeInfoQueue.isEmpty()) {
                RouteInfo routeInfo = routeInfoQueue.poll();
                if (routeInfo.getTrieNodeIndex() == 0) {
                    hasRoot = true;
                }
                routeInfoList.add(routeInfo);
            }
            // A fresh root route is added whenever none is pending, so a rule may start at any
            // node.
            if (!hasRoot) {
                routeInfoList.add(new RouteInfo().addRoute(new Route(-1, 0)));
            }
            for (int r = 0; r < round; r++) {
                Node parentNode = nodeQueue.poll();


                // A node reached from several predecessors is queued more than once but processed
                // only once.
                if (finishedNodes.contains(parentNode)) {
                    continue;
                }

                finishedNodes.add(parentNode);

                if (onlyBestPath) {
                    if (parentNode.getBestSuccessor() != null) {
                        nodeQueue.add(parentNode.getBestSuccessor());
                        tmpRound += 1;
                    }

                } else {
                    nodeQueue.addAll(parentNode.getSuccessors());
                    tmpRound += parentNode.getSuccessors().size();
                }

                for (RouteInfo routeInfo : routeInfoList) {
                    boolean first = true;
                    // For each pending route the concrete key is tried first and the wildcard
                    // second; first marks whether a key has already extended this route.
                    for (RuleElem ruleElem : getSearchUnit(parentNode.getEntity())) {
                        int index = ruleTrie.search(routeInfo.getTrieNodeIndex(), ruleElem);
                        // A failed lookup ends the route when it is at the root, when in
                        // full-lattice mode getLastSkipNum has reached 4, or when the concrete key
                        // already extended it. Otherwise the node is recorded as a skip with trie
                        // index -1.
                        if (index == -1 &&
                                (routeInfo.getTrieNodeIndex() == 0
                                        || (routeInfo.getLastSkipNum() >= 4 && !onlyBestPath)
                                        || !first)
                                ) {

                        } else {
                            if (!checkRouteinfo(l, routeInfo, parentNode, onlyBestPath)) {
                                continue;
                            }

                            RouteInfo newRouteInfo = routeInfo.deepCopy();
                            boolean partialRule = true;

                            // A skip that isRouteInfoLacked reports as already queued is not
                            // queued again.
                            if (index == -1 && !isRouteInfoLacked(routeInfoQueue, newRouteInfo, l, parentNode)) {
                                partialRule = false;
                            }

                            newRouteInfo.addRoute(new Route(parentNode.getNodeIndex(), index));


                            // Rules ending at the trie node just reached are collected now, and
                            // the route may still be queued so longer rules can match later.
                            List<Rule> rules = ruleTrie.getRules(newRouteInfo.getTrieNodeIndex(), newRouteInfo);

                            if (rules != null) {
                                searchedRules.addAll(rules);
                            }
                            if (partialRule) {
                                routeInfoQueue.add(newRouteInfo);
                            }

                            // After a concrete match away from the root, a copy that skips this
                            // node is also queued, so a rule can still match with this node inside
                            // its gap.
                            if (index != -1 && routeInfo.getTrieNodeIndex() != 0 && first) {
                                RouteInfo skipRouteInfo = routeInfo.deepCopy();
                                if (isRouteInfoLacked(routeInfoQueue, skipRouteInfo, l, parentNode)) {
                                    skipRouteInfo.addRoute(new Route(parentNode.getNodeIndex(), -1));
                                    routeInfoQueue.add(skipRouteInfo);
                                }
                            }
                            first = false;
                        }
                    }
                }
            }

            // Only the nodes queued during this level form the next level.
            round = tmpRound;
        }

        // Filtering runs once on all collected rules after the walk ends.
        removeInvalidRules(searchedRules, l);
        return searchedRules;

    }

    /**
     * Each level searches the current lattice, only along its best path when the phase says so,
     * sorts the rules and applies every rule not applied at an earlier point. It stops when
     * nothing matches, when no applied rule sets updateLattice, or after levelLimit levels, and
     * returns the number of levels that changed the lattice. Example: with levelLimit 3, if level
     * 0 updates and level 1 matches nothing, the result is 1.
     */
    public int apply(Lattice l, BaseIntention intention, RuleApplyPhase phase,
                     LanguageModel languageModel, int levelLimit) {
        boolean updateLattice;
        Set<Rule> alreadyAppliedRule = new HashSet<>();
        int level = 0;

        while (level < levelLimit) {
            updateLattice = false;

            List<Rule> rules = search(l, phase.isApplyBestPath());
            if (rules.isEmpty()) {

                return level;
            }
            // Application order follows Rule's natural ordering.
            Collections.sort(rules);
            for (Rule rule : rules) {
                // Relies on Rule equality and hashCode, which TransformRule extends with its
                // target.
                if (alreadyAppliedRule.contains(rule)) {
                    continue;
                }
                alreadyAppliedRule.add(rule);

                rule.apply(l, intention, phase, languageModel);
                if (updateLattice || rule.updateLattice) {
                    updateLattice = true;
                }
            }
            if (!updateLattice) {
                return level;
            }
            level += 1;
        }

        return level;
    }
}
