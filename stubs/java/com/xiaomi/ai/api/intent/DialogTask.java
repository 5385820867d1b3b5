// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.DialogTask: the multi-turn task an intention carries.
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.List;

public class DialogTask<T> {
    public enum DialogAction {
        INFORM, SELECT, AFFIRM, DENY, NEGATE, INVOKE, CANCEL, CLOSE, EXIT
    }

    public enum ErrorType {
        EMPTY, IRRELEVANT, OUT_OF_DOMAIN
    }

    /** The task slots of a selection: the ordinal chosen. */
    public static class select implements EntityType {
        private Optional<Slot<Integer>> ordinal = Optional.empty();

        public Optional<Slot<Integer>> getOrdinal() {
            return ordinal;
        }

        public select setOrdinal(Optional<Slot<Integer>> ordinal) {
            this.ordinal = ordinal;
            return this;
        }

        public static select read(JsonNode node) {
            select result = new select();
            IntentionEntity.readSlotFields(result, node);
            return result;
        }

        public static JsonNode write(select self) {
            return IntentionEntity.writeSlotFields(self);
        }
    }

    private String name;
    private DialogAction action;
    private T slots;
    private Optional<ErrorType> error_type = Optional.empty();
    private List focus_slots = new ArrayList<>();

    public DialogTask() {
    }

    public DialogTask(String name, DialogAction action) {
        this.name = name;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DialogAction getAction() {
        return action;
    }

    public void setAction(DialogAction action) {
        this.action = action;
    }

    public T getSlots() {
        return slots;
    }

    public void setSlots(T slots) {
        this.slots = slots;
    }

    public Optional<ErrorType> getError_type() {
        return error_type;
    }

    public void setError_type(Optional<ErrorType> error_type) {
        this.error_type = error_type;
    }

    public List getFocus_slots() {
        return focus_slots;
    }

    public void setFocus_slots(List focus_slots) {
        this.focus_slots = focus_slots;
    }
}
