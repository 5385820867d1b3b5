// Stand-in for the maker's spec SDK namespace "General" (contexts, client state and pushes).
package com.xiaomi.ai.api;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.xiaomi.ai.api.common.Context;
import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

public class General {
    public static class ContextDeleteItem {
        private String namespace;
        private String name;

        public ContextDeleteItem() {
        }

        public String getNamespace() {
            return namespace;
        }

        public ContextDeleteItem setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public String getName() {
            return name;
        }

        public ContextDeleteItem setName(String name) {
            this.name = name;
            return this;
        }
    }

    @NamespaceName(namespace = "General", name = "ContextUpdate")
    public static class ContextUpdate implements EventPayload {
        private Optional<List<ContextDeleteItem>> deleteItems = Optional.empty();
        private Optional<Boolean> enableIncrementalUpdate = Optional.empty();

        public ContextUpdate() {
        }

        public Optional<List<ContextDeleteItem>> getDeleteItems() {
            return deleteItems;
        }

        public ContextUpdate setDeleteItems(List<ContextDeleteItem> deleteItems) {
            this.deleteItems = Optional.ofNullable(deleteItems);
            return this;
        }

        public Optional<Boolean> isEnableIncrementalUpdate() {
            return enableIncrementalUpdate;
        }

        public ContextUpdate setEnableIncrementalUpdate(boolean enableIncrementalUpdate) {
            this.enableIncrementalUpdate = Optional.ofNullable(enableIncrementalUpdate);
            return this;
        }
    }

    @NamespaceName(namespace = "General", name = "Push")
    public static class Push implements InstructionPayload {
        private ArrayNode instructions;

        public Push() {
        }

        public ArrayNode getInstructions() {
            return instructions;
        }

        public Push setInstructions(ArrayNode instructions) {
            this.instructions = instructions;
            return this;
        }
    }

    @NamespaceName(namespace = "General", name = "QueryClientStatus")
    public static class QueryClientStatus implements InstructionPayload {
        private QueryItem item;

        public QueryClientStatus() {
        }

        public QueryClientStatus(QueryItem item) {
            this.item = item;
        }

        public QueryItem getItem() {
            return item;
        }

        public QueryClientStatus setItem(QueryItem item) {
            this.item = item;
            return this;
        }
    }

    public enum QueryItem {
        REMAINING_BATTERY
    }

    @NamespaceName(namespace = "General", name = "RequestState")
    public static class RequestState implements ContextPayload {
        private Optional<String> origin = Optional.empty();
        private Optional<String> speaker = Optional.empty();
        private Optional<String> ttsVendor = Optional.empty();
        private Optional<Boolean> initWakeup = Optional.empty();

        public RequestState() {
        }

        public Optional<String> getOrigin() {
            return origin;
        }

        public RequestState setOrigin(String origin) {
            this.origin = Optional.ofNullable(origin);
            return this;
        }

        public Optional<String> getSpeaker() {
            return speaker;
        }

        public RequestState setSpeaker(String speaker) {
            this.speaker = Optional.ofNullable(speaker);
            return this;
        }

        public Optional<String> getTtsVendor() {
            return ttsVendor;
        }

        public RequestState setTtsVendor(String ttsVendor) {
            this.ttsVendor = Optional.ofNullable(ttsVendor);
            return this;
        }

        public Optional<Boolean> isInitWakeup() {
            return initWakeup;
        }

        public RequestState setInitWakeup(boolean initWakeup) {
            this.initWakeup = Optional.ofNullable(initWakeup);
            return this;
        }
    }

    @NamespaceName(namespace = "General", name = "UpdateGlobalContexts")
    public static class UpdateGlobalContexts implements EventPayload {
        private Optional<List<Context<ContextPayload>>> createOrUpdateItems = Optional.empty();
        private Optional<List<ContextDeleteItem>> deleteItems = Optional.empty();

        public UpdateGlobalContexts() {
        }

        public Optional<List<Context<ContextPayload>>> getCreateOrUpdateItems() {
            return createOrUpdateItems;
        }

        public UpdateGlobalContexts setCreateOrUpdateItems(List<Context<ContextPayload>> createOrUpdateItems) {
            this.createOrUpdateItems = Optional.ofNullable(createOrUpdateItems);
            return this;
        }

        public Optional<List<ContextDeleteItem>> getDeleteItems() {
            return deleteItems;
        }

        public UpdateGlobalContexts setDeleteItems(List<ContextDeleteItem> deleteItems) {
            this.deleteItems = Optional.ofNullable(deleteItems);
            return this;
        }
    }
}
