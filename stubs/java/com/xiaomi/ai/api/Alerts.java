// Stand-in for the maker's spec SDK namespace "Alerts" (alarms, reminders and timers the client keeps).
package com.xiaomi.ai.api;

import com.xiaomi.ai.api.common.ContextPayload;
import com.xiaomi.ai.api.common.EventPayload;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.common.NamespaceName;
import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.List;

public class Alerts {
    /**
     * One item of the client's list. type: 0 alarm, 1 reminder, 2 timer; datetime as
     * yyyy-MM-dd'T'HH:mm:ss; circle once, everyday, workday, weekend, everyweek, monthly, yearly;
     * circleExtra of a repeat as a cron "s m h day month weekday year" (weekday 0 Sunday);
     * status on, off or suspend; offset of a timer as +HH:mm:ss.
     */
    public static class Alert {
        private String id;
        private int type;
        private String datetime;
        private String circle;
        private String circleExtra;
        private String status;
        private String reminder;
        private String offset;

        public Alert() {
        }

        public String getId() {
            return id;
        }

        public Alert setId(String id) {
            this.id = id;
            return this;
        }

        public int getType() {
            return type;
        }

        public Alert setType(int type) {
            this.type = type;
            return this;
        }

        public String getDatetime() {
            return datetime;
        }

        public Alert setDatetime(String datetime) {
            this.datetime = datetime;
            return this;
        }

        public String getCircle() {
            return circle;
        }

        public Alert setCircle(String circle) {
            this.circle = circle;
            return this;
        }

        public String getCircleExtra() {
            return circleExtra;
        }

        public Alert setCircleExtra(String circleExtra) {
            this.circleExtra = circleExtra;
            return this;
        }

        public String getStatus() {
            return status;
        }

        public Alert setStatus(String status) {
            this.status = status;
            return this;
        }

        public String getReminder() {
            return reminder;
        }

        public Alert setReminder(String reminder) {
            this.reminder = reminder;
            return this;
        }

        public String getOffset() {
            return offset;
        }

        public Alert setOffset(String offset) {
            this.offset = offset;
            return this;
        }
    }

    @NamespaceName(namespace = "Alerts", name = "AlertsState")
    public static class AlertsState implements ContextPayload {
        private List<Alert> alerts = new ArrayList<>();

        public AlertsState() {
        }

        public List<Alert> getAlerts() {
            return alerts;
        }

        public AlertsState setAlerts(List<Alert> alerts) {
            this.alerts = alerts;
            return this;
        }
    }

    /**
     * Creates an item; a timer carries its offset, the others their datetime.
     */
    @NamespaceName(namespace = "Alerts", name = "SetAlert")
    public static class SetAlert implements InstructionPayload {
        private String type;
        private Optional<String> datetime = Optional.empty();
        private Optional<String> offset = Optional.empty();
        private String circle;
        private Optional<String> circleExtra = Optional.empty();
        private Optional<String> reminder = Optional.empty();

        public SetAlert() {
        }

        public String getType() {
            return type;
        }

        public SetAlert setType(String type) {
            this.type = type;
            return this;
        }

        public Optional<String> getDatetime() {
            return datetime;
        }

        public SetAlert setDatetime(String datetime) {
            this.datetime = Optional.ofNullable(datetime);
            return this;
        }

        public Optional<String> getOffset() {
            return offset;
        }

        public SetAlert setOffset(String offset) {
            this.offset = Optional.ofNullable(offset);
            return this;
        }

        public String getCircle() {
            return circle;
        }

        public SetAlert setCircle(String circle) {
            this.circle = circle;
            return this;
        }

        public Optional<String> getCircleExtra() {
            return circleExtra;
        }

        public SetAlert setCircleExtra(String circleExtra) {
            this.circleExtra = Optional.ofNullable(circleExtra);
            return this;
        }

        public Optional<String> getReminder() {
            return reminder;
        }

        public SetAlert setReminder(String reminder) {
            this.reminder = Optional.ofNullable(reminder);
            return this;
        }
    }

    /**
     * Opens the item for editing; with a datetime, moves it there.
     */
    @NamespaceName(namespace = "Alerts", name = "ModifyAlert")
    public static class ModifyAlert implements InstructionPayload {
        private String id;
        private Optional<String> datetime = Optional.empty();

        public ModifyAlert() {
        }

        public String getId() {
            return id;
        }

        public ModifyAlert setId(String id) {
            this.id = id;
            return this;
        }

        public Optional<String> getDatetime() {
            return datetime;
        }

        public ModifyAlert setDatetime(String datetime) {
            this.datetime = Optional.ofNullable(datetime);
            return this;
        }
    }

    /**
     * The operations on items named by id: delete, enable, disable, query, and pause or resume of
     * timers.
     */
    public static class AlertIds implements InstructionPayload {
        private List<String> ids = new ArrayList<>();

        public List<String> getIds() {
            return ids;
        }

        public AlertIds setIds(List<String> ids) {
            this.ids = ids;
            return this;
        }
    }

    @NamespaceName(namespace = "Alerts", name = "DeleteAlerts")
    public static class DeleteAlerts extends AlertIds {
    }

    @NamespaceName(namespace = "Alerts", name = "EnableAlerts")
    public static class EnableAlerts extends AlertIds {
    }

    @NamespaceName(namespace = "Alerts", name = "DisableAlerts")
    public static class DisableAlerts extends AlertIds {
    }

    @NamespaceName(namespace = "Alerts", name = "QueryAlerts")
    public static class QueryAlerts extends AlertIds {
    }

    @NamespaceName(namespace = "Alerts", name = "PauseTimers")
    public static class PauseTimers extends AlertIds {
    }

    @NamespaceName(namespace = "Alerts", name = "ResumeTimers")
    public static class ResumeTimers extends AlertIds {
    }

    /**
     * What the client reports after running an Alerts instruction.
     */
    @NamespaceName(namespace = "Alerts", name = "AlertsResult")
    public static class AlertsResult implements EventPayload {
        private String operation;
        private boolean success;
        private List<Alert> alerts = new ArrayList<>();

        public AlertsResult() {
        }

        public String getOperation() {
            return operation;
        }

        public AlertsResult setOperation(String operation) {
            this.operation = operation;
            return this;
        }

        public boolean isSuccess() {
            return success;
        }

        public AlertsResult setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public List<Alert> getAlerts() {
            return alerts;
        }

        public AlertsResult setAlerts(List<Alert> alerts) {
            this.alerts = alerts;
            return this;
        }
    }
}
