// Stand-in for the maker's spec SDK com.xiaomi.ai.api.common.MessageHeader: namespace, name and id of a message.
package com.xiaomi.ai.api.common;

public class MessageHeader {
    private String namespace;
    private String name;
    private String id;

    public MessageHeader() {
    }

    public MessageHeader(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public MessageHeader setId(String id) {
        this.id = id;
        return this;
    }

    public String getFullName() {
        return namespace + "." + name;
    }
}
