/*
 * Carries the result of recognising an intention: the domain, the query text, a score, a dialog
 * status and three optional details (dialog round, experiment and scenario). Values come either
 * from one of the constructors or through Jackson straight from the fields, since the annotation
 * allows field detection at any visibility. The constructors differ in which fields they set.
 * Fields a constructor skips keep their declared defaults.
 */
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.xiaomi.common.Optional;

/**
 * Written and read by its fields (IntentUtils' mapper detects nothing else).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class IntentionInfo {

    /**
     * The three Optional fields start empty rather than null, so constructors that leave them out
     * still yield empty Optionals. Because the fields are what gets serialised, renaming one
     * changes its JSON key.
     */
    private Optional<Integer> dialog_round = Optional.empty();

    private Optional<String> experiment = Optional.empty();

    private Optional<Boolean> scenario = Optional.empty();

    private DialogStatus dialog_status;

    private String domain;

    private String query;

    private double score;

    public IntentionInfo() {
    }

    /**
     * Stores every argument as given. A null Optional passed here replaces the empty default
     * instead of keeping it.
     */
    public IntentionInfo(String domain, String query, double score, DialogStatus dialog_status, Optional<Integer> dialog_round,
                         Optional<String> experiment, Optional<Boolean> scenario) {
        this.domain = domain;
        this.query = query;
        this.score = score;
        this.dialog_status = dialog_status;
        this.dialog_round = dialog_round;
        this.experiment = experiment;
        this.scenario = scenario;
    }

    /**
     * Same as the full constructor, but scenario keeps its empty default.
     */
    public IntentionInfo(String domain, String query, double score, DialogStatus dialog_status, Optional<Integer> dialog_round,
                         Optional<String> experiment) {
        this.domain = domain;
        this.query = query;
        this.score = score;
        this.dialog_status = dialog_status;
        this.dialog_round = dialog_round;
        this.experiment = experiment;
    }

    /**
     * Only this short form picks a status itself, FINISH. The no-argument form leaves
     * dialog_status null until it is set.
     */
    public IntentionInfo(String domain, String query, double score) {
        this.domain = domain;
        this.query = query;
        this.score = score;
        this.dialog_status = DialogStatus.FINISH;
    }

    public IntentionInfo(String domain, String query, double score, DialogStatus dialog_status) {
        this.domain = domain;
        this.query = query;
        this.score = score;
        this.dialog_status = dialog_status;
    }

    public Optional<Integer> getDialogRound() {
        return dialog_round;
    }

    public DialogStatus getDialogStatus() {
        return dialog_status;
    }

    public String getDomain() {
        return domain;
    }

    public Optional<String> getExperiment() {
        return experiment;
    }

    public String getQuery() {
        return query;
    }

    public Optional<Boolean> getScenario() {
        return scenario;
    }

    public double getScore() {
        return score;
    }

    public void setDialogRound(Optional<Integer> dialog_round) {
        this.dialog_round = dialog_round;
    }

    public void setDialogStatus(DialogStatus dialog_status) {
        this.dialog_status = dialog_status;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExperiment(Optional<String> experiment) {
        this.experiment = experiment;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setScenario(Optional<Boolean> scenario) {
        this.scenario = scenario;
    }

    public void setScore(double score) {
        this.score = score;
    }

}
