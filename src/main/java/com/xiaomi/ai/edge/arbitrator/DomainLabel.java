/*
 * Holds one classifier label: its numeric id, category, label text and the domain list it maps to.
 * The getters and setters read and replace the fields directly, and the list reference is stored
 * as given.
 */
package com.xiaomi.ai.edge.arbitrator;

import java.util.List;

public class DomainLabel {
    private int id;
    private String category;
    private String Label;
    private List<String> domains;

    public DomainLabel(int id, String category, String label, List<String> domains) {
        this.id = id;
        this.category = category;
        Label = label;
        this.domains = domains;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getDomains() {
        return domains;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return Label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        Label = label;
    }
}
