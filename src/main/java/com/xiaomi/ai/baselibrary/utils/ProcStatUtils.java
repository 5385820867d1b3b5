/*
 * Gives a process's CPU time in clock ticks by calling a static method of a system class loaded
 * through reflection, returning -1 for a negative pid, a missing class or a null result. Private
 * helpers pick the first statistics line with a given prefix and reduce such a line to total and
 * idle time.
 */
package com.xiaomi.ai.baselibrary.utils;

import android.system.Os;
import android.system.OsConstants;

import com.xiaomi.ai.baselibrary.utils.log.SmartLog;
import com.xiaomi.ai.baselibrary.utils.system.ReflectionUtils;

public class ProcStatUtils {

    private static final String TAG = "AiSmartLog_" + ProcStatUtils.class.getSimpleName();

    /**
     * Returns the first line starting with prefixStr, or null; "cpu" also matches "cpu0", so the
     * order of statLines decides which line is picked.
     */
    private static String getCurrentCpuStatLine(String prefixStr, String[] statLines) {
        for (String line : statLines) {
            if (line.startsWith(prefixStr)) {
                return line;
            }
        }
        return null;
    }

    /**
     * 提供进程占用的Cpu时间
     *
     * 通过 WhetstoneActivityManager.getCpuTimeForPid 获取
     *
     * @param pId 进程ID
     * @return 进程占用CPU时间, 失败返回 -1
     */
    public static long getProcessCpuTime(int pId) {
        if (pId < 0) {
            SmartLog.e(TAG, "error pid");
            return -1;
        }

        // Milliseconds per clock tick, in integer division: with 100 ticks per second this is 10,
        // so a result of 250 ms becomes 25 below.
        long msPerJiffy = (1000 / Os.sysconf(OsConstants._SC_CLK_TCK));

        Class cls = ReflectionUtils.loadClassNoThrow(ClassLoader.getSystemClassLoader(),
                    "com.miui.whetstone.WhetstoneActivityManager");
        if (cls != null) {
            SmartLog.d(TAG, "call static method: getCpuTimeForPid" + ", pid: " + pId);
            Object retObj = ReflectionUtils.callStaticMethod(cls, "getCpuTimeForPid", pId);
            if (retObj != null) {
                // The cast unboxes, so the reflected method must return a Long.
                return ((long) retObj) / msPerJiffy;
            } else {
                SmartLog.d(TAG, "call static method: getCpuTimeForPid" + ", pid: " + pId + ", ret is null");
                return -1;
            }
        } else {
            return -1;
        }
    }


    /**
     * 解析获取每类别cpu的占用时间
     *
     * cpuStatLine各段含义为：
     *
     *  cpuid user nice system idle iowait irq softirq steal guest guest_niec
     *
     * @param cpuStatLine
     * @return statInfoArray[0]  totalTime -- sum of user, nice, system, idle, iowait, irq and softirq
     *             statInfoArray[1]  idleTime -- amount of time that whole system all idle
     */
    private static long[] parseCpuStatLine(String cpuStatLine) {
        final int dataUsageLength = 10;
        long[] statInfoArray = new long[2];
        if (cpuStatLine == null || cpuStatLine.length() <= 5) {
            SmartLog.e(TAG, "cpuStatLine error in parseCpuStatLine");
            return null;
        }

        // Skips a five-character label such as "cpu  " or "cpu0 "; splitting on single spaces
        // turns a doubled space into an empty field.
        String cpuInfo = cpuStatLine.substring(5).trim();
        String[] cpuInfoArray = cpuInfo.split(" ");

        if (cpuInfoArray.length != dataUsageLength) {
            SmartLog.e(TAG, "statInfoArray error in parseCpuStatLine");
            return null;
        }
        try {
            long user, nice, system, idle, iowait, irq, softirq;
            // Values above Long.MAX_VALUE, or empty fields, throw NumberFormatException, and
            // the method then returns null.
            user = Long.parseLong(cpuInfoArray[0]);
            nice = Long.parseLong(cpuInfoArray[1]);
            system = Long.parseLong(cpuInfoArray[2]);
            idle = Long.parseLong(cpuInfoArray[3]);
            iowait = Long.parseLong(cpuInfoArray[4]);
            irq = Long.parseLong(cpuInfoArray[5]);
            softirq = Long.parseLong(cpuInfoArray[6]);
            // Only the first seven fields are parsed and summed; steal and the guest fields are
            // counted but never read. Example: "10 2 30 400 5 0 1 0 0 0" gives total 448 and idle
            // 400.
            statInfoArray[0] = user + nice + system + idle + iowait + irq + softirq;
            statInfoArray[1] = idle;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return null;
        }
        return statInfoArray;
    }

}
