/*
 * A plain holder for a heap value, a non-heap value and a thread count, set in the constructor and
 * changeable through setters; heap and nonHeap are free-form strings.
 */
package com.xiaomi.aiservice.ins.model;

public class SysInfo {
    private String heap;
    private String nonHeap;
    private int threadCount;

    public SysInfo(String heap, String nonHeap, int threadCount) {
        this.heap = heap;
        this.nonHeap = nonHeap;
        this.threadCount = threadCount;
    }

    public String getHeap() {
        return heap;
    }

    public String getNonHeap() {
        return nonHeap;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setHeap(String heap) {
        this.heap = heap;
    }

    public void setNonHeap(String nonHeap) {
        this.nonHeap = nonHeap;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }
}
