/*
 * Describes one resource named in a menu or switch file by name, version, function and size, with
 * plain accessors.
 */
package com.xiaomi.ai.updatemanager.model;

/**
 * @des menu文件内资源属性类
 */
public class ResourceData {
    private String name;
    private int version;
    private String function;
    /**
     * A long, so sizes above the int range fit; defaults to 0 when never set.
     */
    private long size;

    @Override
    public String toString() {
        // Labels the output Resources rather than the class name.
        return "Resources{" +
                "name='" + name + '\'' +
                ", version=" + version +
                ", function='" + function + '\'' +
                ", size=" + size +
                '}';
    }

    public String getFunction() {
        return function;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getVersion() {
        return version;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
