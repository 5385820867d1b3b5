/*
 * Runs "pm clear" for a package in a new process without waiting for its exit. A failure to start
 * the process only prints the stack trace.
 */
package com.xiaomi.ai.baselibrary.utils.system;

import java.io.IOException;

/**
 * 清除应用数据
 */
public class ProcessUtils {

    public static void clearAppUserData(String pkgName) {
        try {
            // 以参数数组执行，避免包名中的空格拆出额外参数
            Runtime.getRuntime().exec(new String[]{"pm", "clear", String.valueOf(pkgName)});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
