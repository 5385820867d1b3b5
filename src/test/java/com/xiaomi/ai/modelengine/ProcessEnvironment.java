package com.xiaomi.ai.modelengine;

import java.util.HashMap;
import java.util.Map;

import libcore.io.ForwardingOs;
import libcore.io.Libcore;

/**
 * Stand-in for the process environment behind android.system.Os getenv/setenv, which the
 * Robolectric host does not keep (getenv answers null, setenv does nothing). The engines pass the
 * QNN library folder through ADSP_LIBRARY_PATH. install() gives the process a fresh, empty
 * environment, as a newly started app has.
 */
public final class ProcessEnvironment extends ForwardingOs {
    private final Map<String, String> variables = new HashMap<>();

    private ProcessEnvironment(libcore.io.Os os) {
        super(os);
    }

    public static void install() {
        libcore.io.Os os = Libcore.os;
        while (os instanceof ProcessEnvironment) {
            os = ((ProcessEnvironment) os).delegate;
        }
        ProcessEnvironment environment = new ProcessEnvironment(os);
        environment.delegate = os;
        Libcore.os = environment;
    }

    private libcore.io.Os delegate;

    @Override
    public synchronized String getenv(String name) {
        return variables.get(name);
    }

    @Override
    public synchronized void setenv(String name, String value, boolean overwrite) {
        if (overwrite || !variables.containsKey(name)) {
            variables.put(name, value);
        }
    }

    @Override
    public synchronized void unsetenv(String name) {
        variables.remove(name);
    }
}
