/*
 * Maps a domain and slot name to a SlotAggregator through a static two-level table. The table is
 * filled by regist from a Typesafe Config list whose entries name a slot and an aggregator class.
 * Each class is turned into an instance by reflectively calling its static no-argument
 * getInstance. getAggregator falls back to the pass-through DefaultSlotAggregator for any domain
 * or slot not registered. The table and both methods are static, so the singleton returned by
 * getInstance holds no state of its own.
 */
package com.xiaomi.ai.nlp.lattice.slot;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlotAggregatorRegister {

    private static final SlotAggregatorRegister instance = new SlotAggregatorRegister();

    private SlotAggregatorRegister() {

    }

    public static SlotAggregatorRegister getInstance() {
        return instance;
    }

    /**
     * Outer key is the domain, inner key the slot name. It is a plain HashMap, so registrations
     * should finish before concurrent lookups begin.
     */
    private static Map<String, Map<String, SlotAggregator>> slotAggregatorTable = new HashMap<>();

    public static SlotAggregator getAggregator(String domain, String slot) {
        SlotAggregator aggregator = null;
        if (slotAggregatorTable.containsKey(domain)) {
            if (slotAggregatorTable.get(domain).containsKey(slot)) {
                aggregator = slotAggregatorTable.get(domain).get(slot);
            }
        }
        // Reached when the domain or the slot is unknown, or when a null was stored for it.
        // Callers therefore never receive null.
        if (aggregator == null) {
            return DefaultSlotAggregator.getInstance();
        }
        return aggregator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void regist(String domain, String configResource, String listName) {
        // Loads the named config resource from the classpath; listName must point to a list of
        // objects, each with string keys "slot" and "class".
        Config config = ConfigFactory.load(configResource);
        List<Config> slotDefaultAggregators = (List)config.getConfigList(listName);
        for (Config slotAggregator : slotDefaultAggregators) {
            // Read outside the try, so a missing "slot" or "class" key surfaces as the config
            // library's own exception, not the IllegalStateException below.
            String slot = slotAggregator.getString("slot");
            String className = slotAggregator.getString("class");
            try {
                // The class must offer a public static getInstance taking no arguments whose
                // result is a SlotAggregator; it is invoked with a null target because it is
                // static.
                Class cls = Class.forName(className);
                Method method = cls.getMethod(
                    "getInstance",
                    new Class[] {

                    }
                );
                SlotAggregator instance = (SlotAggregator)method.invoke(
                    null,
                    new Object[] {

                    }
                );

                if (!slotAggregatorTable.containsKey(domain)) {
                    slotAggregatorTable.put(domain, new HashMap<>());
                }
                // Registering the same domain and slot again replaces the earlier aggregator.
                slotAggregatorTable.get(domain).put(slot, instance);
            } catch (Exception e) {
                // Any reflective or cast failure aborts the loop; entries processed before the
                // failing one stay registered.
                throw new IllegalStateException(
                    "Cannot load slot aggregator " + className + " for domain " + domain + ", slot " + slot, e);
            }
        }
    }
}
