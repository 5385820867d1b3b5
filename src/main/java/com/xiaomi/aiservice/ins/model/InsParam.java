package com.xiaomi.aiservice.ins.model;

import java.io.Serializable;

/**
 * A script variable, read from the script JSON by Gson: name, the path of its value in the
 * request JSON, and the type to read it as ("String", "Integer", ..., "JsonObject"), or "Const"
 * when path holds the value itself.
 */
public class InsParam implements Serializable {

    private String name;
    private String path;
    private String type;

    public InsParam() {
    }

    @Override
    public String toString() {
        return "InsParam{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}
