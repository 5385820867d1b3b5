/*
 * Holds the values recognised for one slot, generic in value type, with optional resolutions,
 * relation, expression, scores and hit count that all start empty. The factories build a one-value
 * slot and optionally attach resolutions. value() and score() read the first value and the first
 * score.
 */
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Slot<V> {
    private Optional<List<Resolution>> resolution = Optional.empty();

    private Optional<ValueRelation> relation = Optional.empty();

    private Optional<String> expression = Optional.empty();

    private Optional<List<Double>> scores = Optional.empty();

    private Optional<Integer> hits = Optional.empty();

    private List<V> values;

    public Slot() {
    }

    /**
     * The list is a mutable ArrayList sized for one entry, so later code can still add further
     * values.
     */
    public static <V> Slot<V> newInstance(V value) {
        ArrayList<V> values = new ArrayList<>(1);
        values.add(value);
        return new Slot<V>(values);
    }

    public static <V> Slot<V> newInstance(V value, Resolution resolution) {
        Slot<V> slot = newInstance(value);
        ArrayList<Resolution> resolutions = new ArrayList<>(1);
        resolutions.add(resolution);
        slot.setResolution(Optional.of(resolutions));
        return slot;
    }

    public static <V> Slot<V> newInstance(V value, List<Resolution> resolution) {
        Slot<V> slot = newInstance(value);
        slot.setResolution(Optional.of(resolution));
        return slot;
    }

    public Slot(List<V> values) {
        this.values = values;
    }

    public Optional<String> getExpression() {
        return expression;
    }

    public Optional<Integer> getHits() {
        return hits;
    }

    public Optional<ValueRelation> getRelation() {
        return relation;
    }

    public Optional<List<Resolution>> getResolution() {
        return resolution;
    }

    public Optional<List<Double>> getScores() {
        return scores;
    }

    public List<V> getValues() {
        return values;
    }

    public Slot<V> resolution(Resolution[] resolution) {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes into the
        // array show through, and adding to the list throws.
        this.resolution = Optional.of(Arrays.asList(resolution));
        return this;
    }

    public Optional<Double> score() {
        // Empty when scores is absent, is an empty list or starts with null. Scores [0.8, 0.3]
        // give 0.8.
        return Optional.ofNullable(scores.isPresent() && !scores.get().isEmpty() ? scores.get().get(0) : null);
    }

    public void setExpression(Optional<String> expression) {
        this.expression = expression;
    }

    public void setHits(Optional<Integer> hits) {
        this.hits = hits;
    }

    public void setRelation(Optional<ValueRelation> relation) {
        this.relation = relation;
    }

    public void setResolution(Optional<List<Resolution>> resolution) {
        this.resolution = resolution;
    }

    public void setScores(Optional<List<Double>> scores) {
        this.scores = scores;
    }

    public V value() {
        // Throws IndexOutOfBoundsException on an empty values list. After the no-argument
        // constructor, when values was never set, it throws NullPointerException.
        return values.get(0);
    }
}
