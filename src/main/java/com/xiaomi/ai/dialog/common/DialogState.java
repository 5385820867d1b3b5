/*
 * Holds one turn's dialog data: the raw query, its parsed intention, the task state, the system
 * actions produced this turn, the response text and counters of unexpected input. Every shorter
 * constructor delegates to the six-argument one. They fill in an empty mutable action list, an
 * empty response and zeroed counters, so addSystemActions works right after construction.
 * getEndSystemAction reads the last action appended, which gives callers the latest reply when
 * several were added in one turn.
 */
package com.xiaomi.ai.dialog.common;

import java.util.ArrayList;
import java.util.List;

public class DialogState {
    private String query;
    private QueryIntention queryIntention;

    //记录最新任务执行情况，供NLG使用
    private TaskState taskState;

    //当前轮包含的系统回复，多轮则访问最后的回复
    private List<SystemAction> systemActions;

    //The response deduced from Nlg.
    String response;
    //多种类型无效回复次数
    UnexpectedTimes unexpectedTimes;

    /**
     * Stores each argument as given, with no copying; the list passed here is the one
     * addSystemActions appends to, so it must support addAll.
     */
    public DialogState(String query, QueryIntention queryIntention, TaskState taskState, List<SystemAction> systemActions,
                       String response, UnexpectedTimes unexpectedTimes) {
        this.query = query;
        this.queryIntention = queryIntention;
        this.taskState = taskState;
        this.systemActions = systemActions;
        this.response = response;
        this.unexpectedTimes = unexpectedTimes;
    }

    /**
     * queryIntention and taskState stay null here, so callers must check them before use.
     */
    public DialogState(String query) {
        this(query, null, null, new ArrayList<>(), "", new UnexpectedTimes());
    }

    public DialogState(String query, QueryIntention queryIntention, TaskState taskState) {
        this(query, queryIntention, taskState, new ArrayList<>(), "", new UnexpectedTimes());
    }

    /**
     * Same as DialogState(String) with an empty query string.
     */
    public DialogState() {
        this("");
    }

    public void addSystemActions(List<SystemAction> actions) {
        systemActions.addAll(actions);
    }

    /**
     * Returns null when no action was added, so callers must handle null; after adding [REQUEST,
     * CONFIRM] it returns the CONFIRM action.
     */
    public SystemAction getEndSystemAction() {
        return systemActions.isEmpty() ? null : systemActions.get(systemActions.size() - 1);
    }

    public String getQuery() {
        return query;
    }

    public QueryIntention getQueryIntention() {
        return queryIntention;
    }

    public String getResponse() {
        return response;
    }

    public List<SystemAction> getSystemActions() {
        return systemActions;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public UnexpectedTimes getUnexpectedTimes() {
        return unexpectedTimes;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setQueryIntention(QueryIntention queryIntention) {
        this.queryIntention = queryIntention;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Replaces the list; a fixed-size or immutable list set here makes later addSystemActions
     * calls throw UnsupportedOperationException.
     */
    public void setSystemActions(List<SystemAction> systemActions) {
        this.systemActions = systemActions;
    }

    public void setTaskState(TaskState taskState) {
        this.taskState = taskState;
    }

    public void setUnexpectedTimes(UnexpectedTimes unexpectedTimes) {
        this.unexpectedTimes = unexpectedTimes;
    }
}
