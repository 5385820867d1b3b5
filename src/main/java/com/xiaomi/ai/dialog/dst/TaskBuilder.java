/*
 * Builds a name-to-Task map once from a Typesafe Config list, each entry giving a task name and
 * its slot specs, then hands out Task objects by name.
 */
package com.xiaomi.ai.dialog.dst;

import com.typesafe.config.Config;
import com.xiaomi.ai.dialog.common.SlotState;
import com.xiaomi.ai.dialog.common.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskBuilder {
    private Map<String, Task> taskMap = new HashMap<>();

    public TaskBuilder(Config config) {
        // Each entry needs name and slot_states, and each slot state needs slot, slot_type and
        // required; a missing key makes the Config getter throw during construction.
        List<? extends Config> configList = config.getConfigList("com.xiaomi.ai.dialog.dst.tasks");
        for (Config cfg : configList) {
            String name = cfg.getString("name");
            List<SlotState> slotStates = new ArrayList<>();
            List<? extends Config> states = cfg.getConfigList("slot_states");
            for (Config st : states) {
                String slot = st.getString("slot");
                String slotType = st.getString("slot_type");
                boolean required = st.getBoolean("required");
                SlotState state = new SlotState(slot, slotType, required);
                slotStates.add(state);
            }

            Task task = new Task(name, slotStates);
            // A later entry with the same name replaces the earlier one.
            taskMap.put(name, task);
        }
    }

    public Task build(String name) {
        if (taskMap.containsKey(name)) {
            // Returns a Task made by the copy constructor rather than the stored instance; unknown
            // names give null.
            return new Task(taskMap.get(name));
        }

        return null;
    }
}
