package com.xiaomi.ai.offline.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A contact list as a client sends it: {"contacts": ["name", ...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactData {
    private List<String> contacts;

    public List<String> getContacts() {
        return contacts;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }
}
