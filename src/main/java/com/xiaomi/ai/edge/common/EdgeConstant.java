/*
 * Holds constant property names; the private constructor throws, so no instance can be made.
 */
package com.xiaomi.ai.edge.common;

/**
 * 常量类
 */
public class EdgeConstant {
    /**
     * 系统属性:为Edge配置 资源更新目录
     */
    public static final String RESOURCE_UPDATE_FOLDER_PROP = "edge.resource.update.folder";

    // static class
    private EdgeConstant() {
        throw new IllegalStateException("Constant class");
    }

}
