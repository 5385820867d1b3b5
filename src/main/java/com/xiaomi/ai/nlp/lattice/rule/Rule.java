/*
 * Base rule holding a priority, the source elements to match and the route the match took through
 * the lattice. Subclasses override apply to edit the lattice and set updateLattice when they
 * change it, and supply a target rendering for debug output. Rules order by priority ascending.
 */
package com.xiaomi.ai.nlp.lattice.rule;

import com.xiaomi.ai.nlp.lattice.intention.BaseIntention;
import com.xiaomi.ai.nlp.lattice.lattice.Lattice;
import com.xiaomi.ai.nlp.lm.core.LanguageModel;

import java.util.List;

public class Rule implements Comparable<Rule>{
    protected int priority;
    protected List<RuleElem> source;
    protected RouteInfo routeInfo;
    /**
     * Set by subclasses after a successful apply.
     */
    public boolean updateLattice = false;

    public Rule() {
    }

    public Rule(int priority, List<RuleElem> source) {
        this.priority = priority;
        this.source = source;
    }

    /**
     * Copies priority and the source list reference but not routeInfo; setRouteInfo must be called
     * before equals, hashCode or renderRoutInfo, which read it without a null check.
     */
    public Rule(Rule rule) {
        source = rule.source;
        priority = rule.priority;
    }

    protected void apply(Lattice lattice, BaseIntention intention, RuleApplyPhase applyPhase, LanguageModel languageModel) {
    }

    public Rule copy() {
        return new Rule(this);
    }

    /**
     * Priority takes no part in equality: two rules of the same class match on source and route
     * alone.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Rule rule = (Rule) o;
        if(!source.equals(rule.source) || !routeInfo.equals(rule.routeInfo)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The class's simple name is mixed in so subclasses with equal source and route still tend
        // to hash apart.
        int result = 31 + getClass().getSimpleName().hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + routeInfo.hashCode();
        return result;
    }

    public int getPriority() {
        return priority;
    }

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    public List<RuleElem> getSource() {
        return source;
    }

    public String renderPriority() {
        return priority + "";
    }

    public String renderRoutInfo() {
        return routeInfo.render();
    }

    public String renderRuleType() {
        return "";
    }

    public String renderSource() {
        StringBuilder stringBuilder = new StringBuilder();
        for(RuleElem ruleElem : source) {
            stringBuilder.append(ruleElem.render());
            stringBuilder.append(" ");
        }

        // Expects at least one source element, since cutting the trailing space takes length minus
        // one.
        return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }

    public String renderTarget() {
        return "";
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRouteInfo(RouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }

    public void setSource(List<RuleElem> source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "Rule{" +
                "source=" + source +
                ", routeInfo=" + routeInfo +
                ", priority=" + priority +
                '}';
    }

    @Override
    public int compareTo(Rule other) {
        // Orders by ascending priority, e.g. 2 before 5; assumes priorities close enough that
        // their difference fits in an int.
        return priority - other.getPriority();
    }
}
