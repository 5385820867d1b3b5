/*
 * Named task with a list of slot states and complete and finish flags. The copy constructor clones
 * slots unchanged, inherit builds the next turn's version with each slot aged through
 * SlotState.inherit, and the public constructor starts with both flags false. The updateSlot
 * overloads either swap in a whole SlotState or reset values on the matching slot; a name that
 * matches no slot changes nothing. isComplete recomputes its flag on each call.
 */
package com.xiaomi.ai.dialog.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Task {
    private String name;
    private List<SlotState> slotStates;
    private boolean complete;
    private boolean finish;

    public Task(Task base) {
        name = base.name;
        slotStates = new ArrayList<>();
        for (SlotState slot : base.slotStates) {
            slotStates.add(new SlotState(slot));
        }
        complete = base.complete;
        finish = base.finish;
    }

    /**
     * Unlike LiveState.inherit, no slot is dropped here, however old it is.
     */
    public static Task inherit(Task prev) {
        Task task = new Task();
        task.name = prev.name;
        for (SlotState prevSlot : prev.slotStates) {
            task.slotStates.add(SlotState.inherit(prevSlot));
        }
        task.complete = prev.complete;
        task.finish = prev.finish;
        return task;
    }

    /**
     * Returns the first slot with that name, or null when there is none.
     */
    public SlotState getSlot(String slotName) {
        for (SlotState slotState : slotStates) {
            if (slotState.getSlot().equals(slotName)) {
                return slotState;
            }
        }
        return null;
    }

    /**
     * The result is also stored in complete. Example: a required slot with [] gives false, an
     * optional slot with ["a","b"] gives false, and an optional slot with [] passes.
     */
    public boolean isComplete() {
        complete = true;
        for (SlotState slotState : slotStates) {//required的slot须有值，任何slot不能有多个值
            if ((slotState.isRequired() && slotState.getValues().isEmpty())
                    || slotState.getValues().size() > 1) {
                complete = false;
                break;
            }
        }
        return complete;
    }

    /**
     * Only replaces an existing entry with the same name, keeping its position.
     */
    public void updateSlot(SlotState slot) {
        for (int i = 0; i < slotStates.size(); ++i) {
            if (slotStates.get(i).getSlot().equals(slot.getSlot())) {
                slotStates.set(i, slot);
                return;
            }
        }
    }

    /**
     * Stores a single-element fixed-size list and resets that slot's age to 0; an empty string is
     * stored as a value, unlike SlotState.setValue.
     */
    public void updateSlot(String slot, String value) {
        updateSlot(slot, Arrays.asList(value));
    }

    public void updateSlot(String slot, List<String> values) {
        for (SlotState slotState : slotStates) {
            if (slotState.getSlot().equals(slot)) {
                slotState.setValues(values);
                break;
            }
        }
    }

    /**
     * The list is kept by reference.
     */
    public Task(String name, List<SlotState> slotStates) {
        this.name = name;
        this.slotStates = slotStates;
        this.complete = false;
        this.finish = false;
    }

    private Task() {
        this.name = "";
        slotStates = new ArrayList<>();
        complete = false;
        finish = false;
    }

    public String getName() {
        return name;
    }

    public List<SlotState> getSlotStates() {
        return slotStates;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
