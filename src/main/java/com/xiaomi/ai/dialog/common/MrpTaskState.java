/*
 * TaskState enriched with a MultiRoundService record. The base is deep-copied through the
 * TaskState copy constructor, while the service object is kept by reference. The nested record
 * holds a strategy name, a changed flag and a list of changed items, all settable.
 */
package com.xiaomi.ai.dialog.common;

import java.util.List;

public class MrpTaskState extends TaskState {
    private MultiRoundService multiRoundService;

    /**
     * Later edits to base don't reach this state, but edits made through the mrp object are
     * visible via getMultiRoundService.
     */
    public MrpTaskState(TaskState base, MultiRoundService mrp) {
        super(base);
        this.multiRoundService = mrp;
    }

    public MultiRoundService getMultiRoundService() {
        return multiRoundService;
    }

    public static class MultiRoundService {
        private String strategy;
        private boolean isChanged;
        private List<String> changedInfos;

        public MultiRoundService(String strategy, boolean isChanged, List<String> changedInfos) {
            this.strategy = strategy;
            this.isChanged = isChanged;
            this.changedInfos = changedInfos;
        }

        public List<String> getChangedInfos() {
            return changedInfos;
        }

        public String getStrategy() {
            return strategy;
        }

        public boolean isChanged() {
            return isChanged;
        }

        public void setChanged(boolean changed) {
            isChanged = changed;
        }

        public void setChangedInfos(List<String> changedInfos) {
            this.changedInfos = changedInfos;
        }

        public void setStrategy(String strategy) {
            this.strategy = strategy;
        }
    }
}
