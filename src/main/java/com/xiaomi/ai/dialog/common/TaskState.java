/*
 * Dialog-wide task state: an ordered list of tasks with the current one at index 0, a flag that
 * makes slot updates also reach that task, and the LiveState history. inherit rolls everything
 * forward one turn, aging slots in both the tasks and the live state. The copy constructor makes
 * an independent snapshot without aging. addSlot, clearSlot and getSlots deal with slots whose
 * liveTimes is 0, the ones set since the last inherit. The current intent and dialog act live in
 * the head of LiveState's lists, read and written through getIntent, setIntent, getDialogAct and
 * setDialogAct.
 */
package com.xiaomi.ai.dialog.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskState {
    private List<Task> tasks;

    private boolean isTaskAffected;

    private LiveState liveState;

    public TaskState() {
        this.tasks = new ArrayList<>();

        this.isTaskAffected = false;

        this.liveState = new LiveState();
    }

    /**
     * isTaskAffected is carried over, so slot writes keep reaching the current task until the flag
     * is set to false.
     */
    public static TaskState inherit(TaskState prevTaskState) {
        TaskState taskState = new TaskState();

        for (Task task : prevTaskState.tasks) {
            taskState.tasks.add(Task.inherit(task));
        }
        taskState.isTaskAffected = prevTaskState.isTaskAffected;
        taskState.liveState = LiveState.inherit(prevTaskState.liveState);

        return taskState;
    }

    public void addSlot(String slot, String values) {
        // Needs a current task while the flag is on; with no tasks, get(0) throws
        // IndexOutOfBoundsException.
        if (isTaskAffected) {
            tasks.get(0).updateSlot(slot, values);
        }
        liveState.updateSlot(slot, values);
    }

    public void clearSlot() {
        // Removes the slots set this turn from the live history. When task-affected, the same
        // SlotState object, now holding an empty list, replaces the same-named slot in the current
        // task.
        for (Iterator<SlotState> iter = liveState.getSlotStates().iterator(); iter.hasNext(); ) {
            SlotState slotState = iter.next();
            if (slotState.getLiveTimes() == 0) {
                iter.remove();
                if (isTaskAffected) {
                    slotState.setValues(new ArrayList<>());
                    tasks.get(0).updateSlot(slotState);
                }
            }
        }
    }

    /**
     * Example: live slots with ages [0, 2, 0] yield the two age-0 slots, newest first.
     */
    public List<SlotState> getSlots() {
        List<SlotState> slotStates = new ArrayList<>();
        for (SlotState state : liveState.getSlotStates()) {
            if (state.getLiveTimes() == 0) {
                slotStates.add(state);
            }
        }
        return slotStates;
    }

    public Task getTask() {
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * null is ignored, and any task with the same name is removed first, so names stay unique and
     * the new task becomes current.
     */
    public void setTask(Task task) {
        if (task == null) {
            return;
        }
        tasks.removeIf(otherTask -> task.getName().equals(otherTask.getName()));
        tasks.add(0, task);
    }


    public Task getTask(String name) {
        for (Task task : tasks) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    public TaskState(TaskState taskState) {
        tasks = new ArrayList<>();
        for (Task task : taskState.tasks) {
            tasks.add(new Task(task));
        }
        isTaskAffected = taskState.isTaskAffected;
        liveState = new LiveState(taskState.liveState);
    }

    /**
     * Reads the head entry, which every LiveState constructor creates, so this doesn't hit an
     * empty list.
     */
    public DialogAct getDialogAct() {
        return liveState.getDialogActs().get(0);
    }

    public String getIntent() {
        return liveState.getIntentValues().get(0);
    }

    public LiveState getLiveState() {
        return liveState;
    }

    public boolean isTaskAffected() {
        return isTaskAffected;
    }

    /**
     * Drops every task flagged finished; afterwards index 0 may hold another task or nothing.
     */
    public void removeFinishTask() {
        tasks.removeIf(task -> task.isFinish());
    }

    public void setDialogAct(DialogAct dialogAct) {
        liveState.getDialogActs().set(0, dialogAct);
    }

    public void setIntent(String intent) {
        liveState.getIntentValues().set(0, intent);
    }

    public void setTaskAffected(boolean taskAffected) {
        isTaskAffected = taskAffected;
    }
}
