/*
 * Lists the operations a request can perform, each with a lookup value, a Chinese display name and
 * a priority. Lookups default to CREATE. select keeps the higher-priority operation, so merging
 * two parsed operations prefers DELETE(50) over QUERY(20).
 */
package com.xiaomi.ai.domain.alarm.common;

public enum OperationType {
    CREATE("create", 10, "创建"), OPEN("open", 30, "打开"), QUERY("query", 20, "查询"), MODIFY("modify", 40, "修改"), DELETE("delete", 50, "删除"),
    CANCEL_DELETE("cancel_delete", 60, "取消删除"), CLOSE("close", 40, "关闭"), STOP("stop", 70, "停止"), PAUSE("pause", 35, "暂停"),
    PROCEED("proceed", 25, "继续");
    public String value;
    public String chName;
    private int priority;

    OperationType(String value, int priority, String chName) {
        this.value = value;
        this.priority = priority;
        this.chName = chName;
    }

    /**
     * Null or unknown input yields CREATE, and matching is case-sensitive.
     */
    public static OperationType getOperationType(String value) {
        OperationType operationType = OperationType.CREATE;
        for (OperationType operationType1 : OperationType.values()) {
            if (operationType1.toString().equals(value)) {
                operationType = operationType1;
                break;
            }
        }

        return operationType;
    }

    /**
     * MODIFY and CLOSE share priority 40; on a tie the first argument wins.
     */
    public static OperationType select(OperationType a, OperationType b) {
        return a.priority < b.priority ? b : a;
    }

    public static OperationType select(String a, String b) {
        OperationType oa = getOperationType(a);
        OperationType ob = getOperationType(b);
        return select(oa, ob);
    }

    @Override
    public String toString() {
        return value;
    }
}
