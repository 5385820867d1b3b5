// Part of the Intention stand-in (maker's spec SDK): a non-generic base holding slotAs(), so that it keeps its type
// variable when called on a raw Intention (callers assign i.slotAs() to an action type).
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.InvocationTargetException;

public abstract class IntentionBase {
    public abstract Object getSlots();

    public abstract String signature();

    /** The slots as their action: read from JSON slots through the action class the name gives. */
    @SuppressWarnings("unchecked")
    public <T> T slotAs() throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Object slots = getSlots();
        if (slots instanceof JsonNode) {
            return (T) IntentUtils.readAction((JsonNode) slots, action.ActionName.newInstance(signature()));
        }
        return (T) slots;
    }
}
