// Stand-in for the maker's spec SDK namespace "UIController" (screen (look-and-talk) control).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.List;

public class UIController {
    @NamespaceName(namespace = "UIController", name = "CommonEdit")
    public static class CommonEdit implements InstructionPayload {
        private CommonEditCmd cmd;

        public CommonEdit() {
        }

        public CommonEdit(CommonEditCmd cmd) {
            this.cmd = cmd;
        }

        public CommonEditCmd getCmd() {
            return cmd;
        }

        public CommonEdit setCmd(CommonEditCmd cmd) {
            this.cmd = cmd;
            return this;
        }
    }

    public enum CommonEditCmd {
        SAVE, ZOOM_OUT
    }

    public static class Interaction {
        private String pageId;
        private List<String> ids;
        private Optional<InteractionOp> operation = Optional.empty();

        public Interaction() {
        }

        public Interaction(String pageId, List<String> ids) {
            this.pageId = pageId;
            this.ids = ids;
        }

        public String getPageId() {
            return pageId;
        }

        public Interaction setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public List<String> getIds() {
            return ids;
        }

        public Interaction setIds(List<String> ids) {
            this.ids = ids;
            return this;
        }

        public Optional<InteractionOp> getOperation() {
            return operation;
        }

        public Interaction setOperation(InteractionOp operation) {
            this.operation = Optional.ofNullable(operation);
            return this;
        }
    }

    /**
     * In this stub the enum has no constants, so any value of this kind that APIUtils reads
     * becomes null, because its mapper has READ_UNKNOWN_ENUM_VALUES_AS_NULL enabled; the SDK enum
     * it imitates has named values.
     */
    public enum InteractionButtonIntentType {
        
    }

    public static class InteractionControl {
        private String id;
        private Optional<List<String>> texts = Optional.empty();
        private Optional<String> title = Optional.empty();
        private Optional<InteractionControlType> controlType = Optional.empty();
        private Optional<List<InteractionControlIntent>> intent = Optional.empty();
        private Optional<InteractionButtonIntentType> buttonIntent = Optional.empty();

        public InteractionControl() {
        }

        public String getId() {
            return id;
        }

        public InteractionControl setId(String id) {
            this.id = id;
            return this;
        }

        public Optional<List<String>> getTexts() {
            return texts;
        }

        public InteractionControl setTexts(List<String> texts) {
            this.texts = Optional.ofNullable(texts);
            return this;
        }

        public Optional<String> getTitle() {
            return title;
        }

        public InteractionControl setTitle(String title) {
            this.title = Optional.ofNullable(title);
            return this;
        }

        public Optional<InteractionControlType> getControlType() {
            return controlType;
        }

        public InteractionControl setControlType(InteractionControlType controlType) {
            this.controlType = Optional.ofNullable(controlType);
            return this;
        }

        public Optional<List<InteractionControlIntent>> getIntent() {
            return intent;
        }

        public InteractionControl setIntent(List<InteractionControlIntent> intent) {
            this.intent = Optional.ofNullable(intent);
            return this;
        }

        public Optional<InteractionButtonIntentType> getButtonIntent() {
            return buttonIntent;
        }

        public InteractionControl setButtonIntent(InteractionButtonIntentType buttonIntent) {
            this.buttonIntent = Optional.ofNullable(buttonIntent);
            return this;
        }
    }

    public static class InteractionControlIntent {
        private String name;

        public InteractionControlIntent() {
        }

        public String getName() {
            return name;
        }

        public InteractionControlIntent setName(String name) {
            this.name = name;
            return this;
        }
    }

    /**
     * This stub also declares no constants, so every control type read from JSON becomes null
     * here, unlike the SDK enum, which has named values.
     */
    public enum InteractionControlType {
        
    }

    public static class InteractionInfo {
        private List<InteractionControl> controls;

        public InteractionInfo() {
        }

        public List<InteractionControl> getControls() {
            return controls;
        }

        public InteractionInfo setControls(List<InteractionControl> controls) {
            this.controls = controls;
            return this;
        }
    }

    @NamespaceName(namespace = "UIController", name = "InteractionInfoList")
    public static class InteractionInfoList implements ContextPayload {
        private List<InteractionInfo> pages;

        public InteractionInfoList() {
        }

        public List<InteractionInfo> getPages() {
            return pages;
        }

        public InteractionInfoList setPages(List<InteractionInfo> pages) {
            this.pages = pages;
            return this;
        }
    }

    public enum InteractionOp {
        CLICK, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT, SWIPE_UP
    }

    @NamespaceName(namespace = "UIController", name = "Interactions")
    public static class Interactions implements InstructionPayload {
        private List<Interaction> interactions;

        public Interactions() {
        }

        public Interactions(List<Interaction> interactions) {
            this.interactions = interactions;
        }

        public List<Interaction> getInteractions() {
            return interactions;
        }

        public Interactions setInteractions(List<Interaction> interactions) {
            this.interactions = interactions;
            return this;
        }
    }

    @NamespaceName(namespace = "UIController", name = "Navigate")
    public static class Navigate implements InstructionPayload {
        private NavigateOp op;

        public Navigate() {
        }

        public Navigate(NavigateOp op) {
            this.op = op;
        }

        public NavigateOp getOp() {
            return op;
        }

        public Navigate setOp(NavigateOp op) {
            this.op = op;
            return this;
        }
    }

    public enum NavigateOp {
        BACK, EXIT, EXIT_XIAOAI, HOME, NEXT_PAGE, PREV_PAGE
    }
}
