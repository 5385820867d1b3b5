package com.xiaomi.ai.local.interfaces;

import com.xiaomi.ai.api.common.Event;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.common.Optional;

/**
 * Stand-in for the local-skill SDK's event request payload: the event and, optionally, the saved
 * dialog state and the locale.
 */
public class LocalEventRequestPayload {
    private Event<?> event;
    private Optional<dialog.DialogState> dialogState = Optional.empty();
    private Optional<String> locale = Optional.empty();

    public Event<?> getEvent() {
        return event;
    }

    public LocalEventRequestPayload setEvent(Event<?> event) {
        this.event = event;
        return this;
    }

    public Optional<dialog.DialogState> getDialogState() {
        return dialogState;
    }

    public LocalEventRequestPayload setDialogState(Optional<dialog.DialogState> dialogState) {
        this.dialogState = dialogState;
        return this;
    }

    public Optional<String> getLocale() {
        return locale;
    }

    public LocalEventRequestPayload setLocale(Optional<String> locale) {
        this.locale = locale;
        return this;
    }
}
