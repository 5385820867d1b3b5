/*
 * Reads slot values from an Intention. slotValue turns the adjustment slots into a single integer
 * level, and the typed getters read the first value of a named slot.
 */
package com.xiaomi.ai.domain.soundboxcontrol.provider;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.xiaomi.ai.api.intent.Intention;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Objects;

public class SlotUtil {
    /**
     * Checks slots in a fixed order, and each later slot is used only while the result is still
     * -1. A name of MAX, MIN or MIDDLE maps to 100, 0 or 25. A number is truncated, so "12.7"
     * gives 12. A percent is scaled by 100, so "0.35" gives 35. -1 is returned when none of the
     * slots apply.
     */
    public static int slotValue(final Intention intention)
        throws JsonProcessingException, InvocationTargetException, NoSuchMethodException,
        IllegalAccessException {
        Map slots = intention.slotMap();
        int slot_value = -1;
        if (slots.containsKey("object.adjustment.name")) {
            String name = getString(intention, "object.adjustment.name");
            if (Objects.equals(name, "MAX")) {
                slot_value = 100;
            } else if (Objects.equals(name, "MIN")) {
                slot_value = 0;
            } else if (Objects.equals(name, "MIDDLE")) {
                slot_value = 25;
            }
        }
        if (slot_value == -1 && slots.containsKey("object.adjustment.number")) {
            String value = getString(intention, "object.adjustment.number");
            slot_value = (int) Double.parseDouble(value);
        }
        if (slot_value == -1 && slots.containsKey("object.adjustment.percent")) {
            String value = getString(intention, "object.adjustment.percent");
            slot_value = (int) (Double.parseDouble(value) * 100);
        }
        return slot_value;
    }

    public static int getInt(final Intention intention, final String key)
        throws JsonProcessingException, InvocationTargetException, NoSuchMethodException,
        IllegalAccessException {
        // A ClassCastException is thrown if the first value is not an Integer.
        return (Integer) intention.slotValue(key).get(0);
    }

    public static String getString(final Intention intention, final String key)
        throws JsonProcessingException, InvocationTargetException, NoSuchMethodException,
        IllegalAccessException {
        return (String) intention.slotValue(key).get(0);
    }

    /**
     * Any failure, such as a missing slot or a non-string value, yields an empty string instead of
     * an exception.
     */
    public static String safeGetString(final Intention intention, final String key) {
        try {
            return (String) intention.slotValue(key).get(0);
        } catch (Exception e) {
            return "";
        }
    }
}
