// Stand-in for the maker's SDK com.xiaomi.ai.utils.NamedRunnable: a task that runs under its
// name as the thread name.
package com.xiaomi.ai.utils;

public abstract class NamedRunnable implements Runnable {
    private final String mName;

    public NamedRunnable(String name) {
        mName = name;
    }

    protected abstract void runTask();

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String old = thread.getName();
        thread.setName(mName);
        try {
            runTask();
        } finally {
            thread.setName(old);
        }
    }
}
